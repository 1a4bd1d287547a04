package com.talsadex.talsadex_food.ui.components.downloadsAll

import android.app.DownloadManager
import android.content.Context
import android.net.Uri
import android.os.Environment
import android.widget.Toast

/**
 * Downloads the cash report of box [cashId] as PDF (`cash/report/{id}` of the shop's site) through
 * the system DownloadManager. With [printPdf] the ticket-size report is asked for instead
 * (`?format=ticket`), the one that goes to the printer.
 */
fun downloadPdfCashReport(context: Context, cashId: String, fullDomain: String, printPdf: Boolean) {
    val format = if (printPdf) "?format=ticket" else ""
    enqueueDownload(
        context,
        "https://$fullDomain/cash/report/$cashId$format",
        "reporte_caja_$cashId.pdf",
        null
    )
}

/** Downloads the stock report (Excel) of box [cashId], authorised with the session's token. */
fun downloadExcelCashStockReport(context: Context, cashId: String, token: String, fullDomain: String) {
    enqueueDownload(
        context,
        "https://$fullDomain/cash/report-stock/$cashId",
        "reporte_stock_caja_$cashId.xlsx",
        token
    )
}

private fun enqueueDownload(context: Context, url: String, fileName: String, token: String?) {
    try {
        val request = DownloadManager.Request(Uri.parse(url)).apply {
            setTitle(fileName)
            setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
            setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName)
            if (!token.isNullOrEmpty()) addRequestHeader("Authorization", "Bearer $token")
        }
        val manager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        manager.enqueue(request)
        Toast.makeText(context, "Descargando $fileName", Toast.LENGTH_SHORT).show()
    } catch (e: Exception) {
        Toast.makeText(context, "No se pudo descargar: ${e.message}", Toast.LENGTH_SHORT).show()
    }
}
