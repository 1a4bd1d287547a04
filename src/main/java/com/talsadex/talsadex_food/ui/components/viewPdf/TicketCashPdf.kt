/*
 * Shows a ticket PDF from a URL in a dialog. The URL is downloaded to a temp file in the cache
 * directory, and page 0 is rendered at three times its size into a bitmap. That bitmap is shown
 * with pinch, pan and button zoom. The dialog keeps all state (bitmap, loading, saving and
 * printing flags, the downloaded file, scale, offset) in remembered holders and hands them to the
 * title, content and button composables, which change them. Print works on a copy of the temp
 * file, Save copies it (or downloads again) into public Downloads, and every close path deletes
 * the temp file through cleanupTempFiles.
 */
package com.talsadex.talsadex_food.ui.components.viewPdf

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.pdf.PdfRenderer
import android.net.Uri
import android.os.Environment
import android.os.ParcelFileDescriptor
import android.util.Log
import android.widget.Toast
import androidx.compose.foundation.Image
import androidx.compose.foundation.gestures.TransformableState
import androidx.compose.foundation.gestures.rememberTransformableState
import androidx.compose.foundation.gestures.transformable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CenterFocusWeak
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.ZoomIn
import androidx.compose.material.icons.filled.ZoomOut
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.DialogProperties
import com.google.gson.reflect.TypeToken
import com.talsadex.talsadex_food.Printer.PusherManager
import com.talsadex.talsadex_food.ui.print.Impresoras.Alias
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * areaId is only used when printing, where it is handed on to printPdfJob; pdfUrl keys the load,
 * so a new URL drops the old page and file and starts over.
 */
@Composable
fun TicketCashPdf(
    pdfUrl: String,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier,
    areaId: Int = 2
) {
    val context = LocalContext.current
    // Stays null while loading and after any failure; the content then shows a spinner or the
    // browser button instead of an image.
    val bitmap = remember { mutableStateOf<Bitmap?>(null) }
    val isLoading = remember { mutableStateOf(true) }
    val isCopying = remember { mutableStateOf(false) }
    val isPrinting = remember { mutableStateOf(false) }
    // Holds the single temp copy of the PDF; every close button and dismiss deletes it through
    // cleanupTempFiles, and Save and Print read from it.
    val downloadedFile = remember { mutableStateOf<File?>(null) }

    // Estados de zoom/pan
    val scale = remember { mutableFloatStateOf(1f) }
    // Pan offset in pixels, applied as a translation after scaling; Offset.Zero means centred.
    val offset = remember { mutableStateOf(Offset.Zero) }

    // Estado transformable para detectar gestos
    val transformableState = rememberTransformableState { zoomChange, offsetChange, _ ->
        // Aplicar límites de zoom
        val newScale = (scale.floatValue * zoomChange).coerceIn(0.5f, 5f)

        // Calcular límites de offset
        val maxX = if (newScale > 1f) (bitmap.value?.width ?: 0) * (newScale - 1f) / 4f else 0f
        // The pan bound comes from the bitmap's pixel size, not its size on screen: width 1200 at
        // scale 2 gives 1200 * 1 / 4 = 300, so x stays in [-300, 300]. At scale 1 or below both
        // bounds are 0, so any gesture snaps the image back to centre.
        val maxY = if (newScale > 1f) (bitmap.value?.height ?: 0) * (newScale - 1f) / 4f else 0f

        // The offset is clamped against the new scale's bounds, so pinching in also pulls an
        // earlier pan back inside the smaller range. Button zoom does not clamp the offset; that
        // only happens on the next gesture.
        scale.floatValue = newScale
        offset.value = Offset(
            x = (offset.value.x + offsetChange.x).coerceIn(-maxX, maxX),
            y = (offset.value.y + offsetChange.y).coerceIn(-maxY, maxY)
        )
    }

    // The effect restarts whenever pdfUrl changes, and the running load for the old URL is
    // cancelled.
    LaunchedEffect(pdfUrl) {
        isLoading.value = true
        bitmap.value = null
        // Clearing state first keeps a previous ticket from showing while a new pdfUrl loads; the
        // old temp file is deleted here.
        cleanupTempFiles(downloadedFile)

        try {
            // Returns null for a non-200 response or any download error without throwing, so that
            // case shows no toast: loading ends with a null bitmap and the browser button appears.
            val file = downloadPdfToTempFile(pdfUrl, context)
            if (file != null) {
                // The file is stored before rendering, so Save and Print can still use it even if
                // rendering below throws.
                downloadedFile.value = file

                val fileDescriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)
                var pdfRenderer: PdfRenderer? = null

                try {
                    pdfRenderer = PdfRenderer(fileDescriptor)
                    // Only the first page is shown; any further pages are never rendered.
                    val page = pdfRenderer.openPage(0)
                    try {
                        // Rendering at three times the page size keeps text sharp when zoomed: a
                        // 200 x 600 page becomes a 600 x 1800 bitmap, which at 4 bytes per
                        // ARGB_8888 pixel is 4,320,000 bytes.
                        val bmp = Bitmap.createBitmap(
                            (page.width * 3f).toInt(),
                            (page.height * 3f).toInt(),
                            Bitmap.Config.ARGB_8888
                        )
                        // With no clip and no transform the whole page is scaled to fill the
                        // bitmap.
                        page.render(bmp, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
                        bitmap.value = bmp
                    } finally {
                        // The page must be closed before its renderer, which is why it sits in its
                        // own inner finally block.
                        page.close()
                    }
                } finally {
                    pdfRenderer?.close()
                    // The descriptor is closed last, after the renderer that reads from it, even
                    // when rendering fails.
                    fileDescriptor.close()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // Errors from opening or rendering the file end up here; the toast runs on the
            // composition's main-thread coroutine.
            Toast.makeText(context, "Error al cargar el PDF: ${e.message ?: "Error desconocido"}", Toast.LENGTH_LONG).show()
        } finally {
            // Cleared on every path, so the spinner never stays up after success, a null download
            // or an error.
            isLoading.value = false
        }
    }
    // Dismissing by tapping outside or pressing back also deletes the temp file before handing
    // control to the caller.
    AlertDialog(
        onDismissRequest = {
            cleanupTempFiles(downloadedFile)
            onDismiss()
        },
        confirmButton = {
            TicketCashPdfConfirm(
                context = context,
                pdfUrl = pdfUrl,
                areaId = areaId,
                onDismiss = onDismiss,
                isPrinting = isPrinting,
                isCopying = isCopying,
                downloadedFile = downloadedFile
            )
        },
        modifier = modifier,
        title = {
            TicketCashPdfTitle(
                onDismiss = onDismiss,
                isLoading = isLoading,
                bitmap = bitmap,
                scale = scale,
                offset = offset,
                downloadedFile = downloadedFile
            )
        },
        text = {
            Card(
                modifier = Modifier
                    .fillMaxWidth()
                    .fillMaxHeight(0.85f),
                shape = RoundedCornerShape(12.dp),
                colors = CardDefaults.cardColors(containerColor = Color.White),
                elevation = CardDefaults.cardElevation(defaultElevation = 4.dp)
            ) {
                // Gestures on this content feed transformableState, which updates the same scale
                // and offset that the title buttons change.
                TicketCashPdfContent(
                    transformableState = transformableState,
                    isLoading = isLoading,
                    bitmap = bitmap,
                    scale = scale,
                    offset = offset,
                    pdfUrl = pdfUrl,
                    context = context
                )
            }
        },
        containerColor = Color(0xFFF0F6FF),
        properties = DialogProperties(
            usePlatformDefaultWidth = false
        )
    )
}

/**
 * Returns at once; the printing runs in a new MainScope coroutine that is not tied to the
 * composition, so it keeps going after the dialog closes.
 */
internal fun TicketCashPdf_imprimirPDF(context: Context, downloadedFile: MutableState<File?>, isPrinting: MutableState<Boolean>, areaId: Int) {
    val sourceFile = downloadedFile.value
    if (sourceFile == null) {
        Toast.makeText(context, "No hay archivo PDF disponible para imprimir", Toast.LENGTH_SHORT).show()
        return
    }

    // Disables the Print button until the finally block below clears the flag.
    isPrinting.value = true

    MainScope().launch {
        var printFile: File? = null
        try {
            // The job prints its own copy, so closing the dialog does not remove the file it reads.
            val copy = withContext(Dispatchers.IO) { File.createTempFile("ticket_print", ".pdf", context.cacheDir) }
            printFile = copy
            // The copy is taken before any printer lookup, so a later dismiss that deletes the
            // dialog's file cannot affect this job.
            withContext(Dispatchers.IO) { sourceFile.copyTo(copy, overwrite = true) }

            val sharedPrefsImpresion = context.getSharedPreferences("printer_aliases", Context.MODE_PRIVATE)
            // With nothing stored the default "[]" parses to an empty list, which leads to the
            // no-printers toast below.
            val aliasesJson = sharedPrefsImpresion.getString("aliases", "[]")
            val gsonImpresion = com.google.gson.Gson()
            val type = object : TypeToken<List<Alias>>() {}.type
            val aliases: List<Alias> = gsonImpresion.fromJson(aliasesJson, type)

            // Each early return clears isPrinting itself, and the finally block clears it again.
            if (aliases.isEmpty()) {
                Toast.makeText(context, "No hay impresoras configuradas", Toast.LENGTH_LONG).show()
                isPrinting.value = false
                return@launch
            }

            val defaultAlias = aliases.firstOrNull()
            if (defaultAlias == null) {
                Toast.makeText(context, "No hay impresora configurada", Toast.LENGTH_LONG).show()
                isPrinting.value = false
                return@launch
            }

            // 🚀 OPCIÓN 1: Usar caché si está disponible
            val printers = if (PusherManager.cachedPrinters.isNotEmpty()) {
                // Uses the printer list already cached in PusherManager when it has entries, which
                // skips a scan.
                Log.d("Impresion", "✅ Usando cache de ${PusherManager.cachedPrinters.size} impresoras")
                PusherManager.cachedPrinters
            } else {
                // OPCIÓN 2: Escanear si no hay caché
                Log.d("Impresion", "⚠️ Cache vacío, escaneando impresoras...")
                // The scan runs on the IO dispatcher so the main thread is not blocked while
                // printers are looked up.
                withContext(Dispatchers.IO) {
                    loadAvailablePrinters(context)
                }
            }

            // A printer matches the first saved alias by alias, by name, or by its address equal
            // to the alias ip; the first match in list order wins.
            val defaultPrinter = printers.find { p ->
                p.alias == defaultAlias.alias ||
                        p.name == defaultAlias.name ||
                        p.address == (defaultAlias.ip)
            }

            if (defaultPrinter == null) {
                Toast.makeText(context, "Impresora '${defaultAlias.alias}' no encontrada", Toast.LENGTH_LONG).show()
                isPrinting.value = false
                return@launch
            }

            // ✅ Imprimir PDF en IO
            withContext(Dispatchers.IO) {
                // A fresh state wrapping the copy is passed, so printPdfJob never reads or clears
                // the dialog's downloadedFile.
                printPdfJob(context, defaultPrinter, areaId, mutableStateOf<File?>(copy))
            }

        } catch (e: Exception) {
            // Errors from the copy, parsing the aliases JSON, the scan or the print job all end
            // here as a toast and a log entry.
            Toast.makeText(context, "Error: ${e.message}", Toast.LENGTH_LONG).show()
            Log.e("TicketCashPdf", "Error general al imprimir", e)
        } finally {
            // The private copy is removed once printPdfJob returns or anything above throws; it
            // stays null if createTempFile itself failed.
            printFile?.delete()
            isPrinting.value = false
        }
    }
}

/**
 * Any failure gives null rather than an exception, and no partial file is left behind in the
 * cache.
 */
internal suspend fun downloadPdfToTempFile(url: String, context: android.content.Context): File? {
    return withContext(Dispatchers.IO) {
        try {
            // The file is created in cacheDir before the request and deleted again if the
            // download fails.
            val tempFile = File.createTempFile("ticket_pdf", ".pdf", context.cacheDir)
            var connection: HttpURLConnection? = null
            try {
                // Builds and opens a fresh connection for each download.
                connection = URL(url).openConnection() as HttpURLConnection
                connection.apply {
                    requestMethod = "GET"
                    // Connect and read each time out after 30 seconds; a timeout throws and ends
                    // in the null result.
                    connectTimeout = 30000
                    readTimeout = 30000
                    setRequestProperty("Accept", "application/pdf")
                }

                // Reading the response code sends the request; only 200 counts as success, so
                // other codes such as 204 or 404 give null.
                val responseCode = connection.responseCode
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    connection.inputStream.use { input ->
                        FileOutputStream(tempFile).use { output ->
                            input.copyTo(output)
                        }
                    }
                    // The filled temp file is the result; the caller then owns it and must delete
                    // it.
                    tempFile
                } else {
                    tempFile.delete()
                    null
                }
            } catch (e: Exception) {
                // The partial file is removed, then the error is rethrown so the outer catch logs
                // it and returns null.
                tempFile.delete()
                throw e
            } finally {
                // Runs whether the download succeeds or fails.
                connection?.disconnect()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }
}

/**
 * Runs in the confirm row's composition scope, so leaving the dialog cancels a save that is still
 * running.
 */
private suspend fun copiarPdfADescargas(isCopying: MutableState<Boolean>, pdfUrl: String, downloadedFile: MutableState<File?>, context: android.content.Context) {
    isCopying.value = true
    try {
        withContext(Dispatchers.IO) {
            // Missing directories are created first, so the copy below has a place to write.
            val downloadsDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
            if (!downloadsDir.exists()) {
                downloadsDir.mkdirs()
            }

            // The millisecond timestamp in the name keeps repeated saves from overwriting each
            // other.
            val destinationFile = File(downloadsDir, "ticket_${System.currentTimeMillis()}.pdf")

            // Reuses the displayed temp file when it still exists and downloads again only if it
            // was never fetched or has been deleted.
            if (downloadedFile.value != null && downloadedFile.value!!.exists()) {
                // Copiar desde archivo temporal
                FileInputStream(downloadedFile.value).use { input ->
                    FileOutputStream(destinationFile).use { output ->
                        input.copyTo(output)
                    }
                }
            } else {
                // Descargar directamente de nuevo
                val connection = URL(pdfUrl).openConnection() as HttpURLConnection
                connection.requestMethod = "GET"
                connection.connectTimeout = 30000
                connection.readTimeout = 30000

                connection.inputStream.use { input ->
                    FileOutputStream(destinationFile).use { output ->
                        input.copyTo(output)
                    }
                }
                // Disconnects only after the whole response has been copied to the file.
                connection.disconnect()
            }

            // showPdfSavedToast runs on the main thread, as it may show UI.
            withContext(Dispatchers.Main) {
                showPdfSavedToast(context, destinationFile)
            }
        }
    } catch (e: Exception) {
        // Errors from any step in the IO block come back here and are shown on the main thread.
        withContext(Dispatchers.Main) {
            Toast.makeText(context, "Error al guardar PDF: ${e.message}", Toast.LENGTH_LONG).show()
        }
    } finally {
        // Re-enables the Save button after success or failure.
        isCopying.value = false
    }
}

/**
 * Returns to the fitted view: scale 1 and no pan.
 */
internal fun resetZoom(scale: androidx.compose.runtime.MutableFloatState, offset: MutableState<Offset>) {
    scale.floatValue = 1f
    offset.value = Offset.Zero
}

/**
 * Each press multiplies by 1.5 up to the 5x limit the gesture also uses: 1, 1.5, 2.25, 3.375, then
 * 5.0625 is capped at 5.
 */
internal fun zoomIn(scale: androidx.compose.runtime.MutableFloatState) {
    val newScale = (scale.floatValue * 1.5f).coerceAtMost(5f)
    scale.floatValue = newScale
}

/**
 * Divides by 1.5 down to the 0.5 floor: 0.6 / 1.5 = 0.4 is raised to 0.5.
 */
internal fun zoomOut(scale: androidx.compose.runtime.MutableFloatState) {
    val newScale = (scale.floatValue / 1.5f).coerceAtLeast(0.5f)
    scale.floatValue = newScale
}
/**
 * Deletes the file and forgets it, so a second call sees null and does nothing.
 */
internal fun cleanupTempFiles(downloadedFile: MutableState<File?>) {
    downloadedFile.value?.delete()
    downloadedFile.value = null
}

/** Buttons under the ticket: print it on the first saved printer, save it to Downloads, close. */
@Composable
internal fun TicketCashPdfConfirm(
    context: Context,
    pdfUrl: String,
    areaId: Int,
    onDismiss: () -> Unit,
    isPrinting: MutableState<Boolean>,
    isCopying: MutableState<Boolean>,
    downloadedFile: MutableState<File?>
) {
    // Tied to this composable, so a save in progress is cancelled when the dialog is removed.
    val scope = rememberCoroutineScope()
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
        // Close deletes the temp file before onDismiss, the same as the title's close icon and an
        // outside dismiss.
        OutlinedButton(onClick = { cleanupTempFiles(downloadedFile); onDismiss() }, content = closeButtonContent)
        Button(
            onClick = { scope.launch { copiarPdfADescargas(isCopying, pdfUrl, downloadedFile, context) } },
            enabled = !isCopying.value
        ) { Text(if (isCopying.value) "Guardando..." else "Guardar") }
        // Print does not use scope: TicketCashPdf_imprimirPDF starts its own coroutine, and
        // isPrinting disables the button until it ends.
        Button(
            onClick = { TicketCashPdf_imprimirPDF(context, downloadedFile, isPrinting, areaId) },
            enabled = !isPrinting.value
        ) { Text(if (isPrinting.value) "Imprimiendo..." else "Imprimir") }
    }
}

/** Title row: zoom out, fit, zoom in and close. */
@Composable
internal fun TicketCashPdfTitle(
    onDismiss: () -> Unit,
    isLoading: MutableState<Boolean>,
    bitmap: MutableState<Bitmap?>,
    scale: MutableFloatState,
    offset: MutableState<Offset>,
    downloadedFile: MutableState<File?>
) {
    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Text("Ticket", modifier = Modifier.weight(1f))
        // Zoom buttons work only once a page bitmap exists; the close icon is always enabled.
        val zoomEnabled = !isLoading.value && bitmap.value != null
        IconButton(onClick = { zoomOut(scale) }, enabled = zoomEnabled, content = zoomOutIcon)
        IconButton(onClick = { resetZoom(scale, offset) }, enabled = zoomEnabled, content = fitIcon)
        IconButton(onClick = { zoomIn(scale) }, enabled = zoomEnabled, content = zoomInIcon)
        IconButton(onClick = { cleanupTempFiles(downloadedFile); onDismiss() }, content = closeIcon)
    }
}

/** The first page of the ticket with pinch zoom and pan; without a page, a link to the browser. */
@Composable
internal fun TicketCashPdfContent(
    transformableState: TransformableState,
    isLoading: MutableState<Boolean>,
    bitmap: MutableState<Bitmap?>,
    scale: MutableFloatState,
    offset: MutableState<Offset>,
    pdfUrl: String,
    context: Context
) {
    // The gesture detector sits on the Box, so pinches are caught across the whole card, including
    // empty space around the image.
    Box(modifier = Modifier.fillMaxSize().transformable(transformableState), contentAlignment = Alignment.Center) {
        val bmp = bitmap.value
        when {
            // Loading is checked first, so a bitmap from a previous URL is never shown while a new
            // one loads.
            isLoading.value -> CircularProgressIndicator()
            // graphicsLayer scales about the centre and then translates, so the zoom and pan
            // change only drawing, not layout.
            bmp != null -> Image(
                bitmap = bmp.asImageBitmap(),
                contentDescription = "Ticket PDF",
                contentScale = ContentScale.Fit,
                modifier = Modifier.fillMaxSize().graphicsLayer(
                    scaleX = scale.floatValue,
                    scaleY = scale.floatValue,
                    translationX = offset.value.x,
                    translationY = offset.value.y
                )
            )
            else -> OutlinedButton(
                onClick = {
                    context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(pdfUrl)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                },
                content = openInBrowserContent
            )
        }
    }
}

// Label of the outlined close button
internal val closeButtonContent: @Composable RowScope.() -> Unit = {
    Text(
        text = "Cerrar",
        fontSize = 14.sp,
        fontWeight = FontWeight.Medium
    )
    Unit
}

/**
 * A shared grey icon for the zoom-out button; like the other content lambdas it ends in an
 * explicit Unit.
 */
internal val zoomOutIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Default.ZoomOut,
        contentDescription = "Alejar",
        modifier = Modifier.size(20.dp),
        tint = Color(0xFF6C757D)
    )
    Unit
}

/**
 * Icon for the button that resets scale and pan through resetZoom.
 */
internal val fitIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Default.CenterFocusWeak,
        contentDescription = "Ajustar",
        modifier = Modifier.size(20.dp),
        tint = Color(0xFF6C757D)
    )
    Unit
}

/**
 * A shared grey icon for the zoom-in button.
 */
internal val zoomInIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Default.ZoomIn,
        contentDescription = "Acercar",
        modifier = Modifier.size(20.dp),
        tint = Color(0xFF6C757D)
    )
    Unit
}

/**
 * A red, unsized close icon, unlike the 20 dp grey zoom icons.
 */
internal val closeIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Default.Close,
        contentDescription = "Cerrar",
        tint = Color(0xFFFF0000)
    )
    Unit
}

/**
 * Label of the fallback button shown when there is no page bitmap after loading.
 */
internal val openInBrowserContent: @Composable RowScope.() -> Unit = {
    Text(
        text = "Abrir en navegador"
    )
    Unit
}
