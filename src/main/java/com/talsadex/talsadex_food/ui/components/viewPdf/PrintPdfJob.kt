/*
 * Sends an already downloaded PDF to a thermal printer as a single copy for the given area, then
 * reports the outcome to the user with a toast on the main thread.
 */
package com.talsadex.talsadex_food.ui.components.viewPdf

import android.content.Context
import android.util.Log
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.talsadex.talsadex_food.Printer.PrintHelper
import com.talsadex.talsadex_food.Printer.PrinterInfo
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun printPdfJob(
    context: Context,
    printer: PrinterInfo,
    areaId: Int,
    downloadedFile: MutableState<File?>
) {
    // The caller must have filled downloadedFile first; a null there throws inside this try and
    // ends as the error toast, not a crash.
    try {
        PrintHelper.printPdfThermal(
            context = context,
            filePath = downloadedFile.value!!.absolutePath,
            printer = printer,
            areaId = areaId,
            copies = 1
        )
        // ✅ Mostrar mensaje de éxito
        withContext(Dispatchers.Main) {
            // Toasts need the main thread, so this runs only after the print call has returned.
            Toast.makeText(context, "✅ PDF enviado a impresión: ${printer.alias}", Toast.LENGTH_LONG).show()
        }
    } catch (e: Exception) {
        // ❌ Mostrar mensaje de error
        withContext(Dispatchers.Main) {
            Toast.makeText(context, "❌ Error al imprimir: ${e.message}", Toast.LENGTH_LONG).show()
            // The toast shows only the message, so the full stack trace goes to the log.
            Log.e("TicketCashPdf", "Error al imprimir", e)
        }
    }
}
