/*
 * PrinterManager sends print jobs to printers held in a cached list, running the work in the
 * lifecycleScope of a weakly held Activity. refreshPrinters must fill the cache before any print
 * call, because findTargetPrinter looks up printers only in that cache. print takes PDF bytes
 * (pre-downloaded or downloaded), writes them to a temp file and looks up the printer on the Main
 * thread. It then passes USB jobs to USBPrintHandler and prints other types as thermal PDFs,
 * setting job.state and calling onComplete. printUltraFast and printEscPosUltraFast take data that
 * is already prepared, either PDF bytes or ESC/POS chunks.
 */
package com.talsadex.talsadex_food.Printer

import android.app.Activity
import android.content.Context
import android.util.Log
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.talsadex.talsadex_food.Printer.bluetooth.printBluetooth
import com.talsadex.talsadex_food.models.api.PrintJob
import com.talsadex.talsadex_food.repository.printRepository.USBPrintHandler
import java.io.File
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PrinterManager(private val context: Context, private val printHelper: PrintHelper) {

    /**
     * Held weakly so the manager does not keep a destroyed Activity alive. Once it is collected,
     * getCurrentActivity returns null: print then fails, printUltraFast returns silently and
     * printEscPosUltraFast throws.
     */
    private var currentActivity: WeakReference<Activity>? = null
    /**
     * Starts empty and is replaced only by refreshPrinters, so every lookup before the first
     * successful refresh finds no printer.
     */
    private var availablePrintersCache: List<PrinterInfo> = emptyList()
    private val usbPrintHandler = USBPrintHandler(printHelper, context)

    fun setCurrentActivity(activity: Activity) {
        currentActivity = WeakReference(activity)
        Log.d("PrinterManager", "✅ Activity configurada: ${activity::class.java.simpleName}")
    }

    fun getCurrentActivity(): Activity? {
        val activity = currentActivity?.get()
        if (activity == null) {
            Log.w("PrinterManager", "⚠️ No hay Activity disponible en WeakReference")
        }
        return activity
    }

    /**
     * Has the same effect as setCurrentActivity; only the log line differs.
     */
    fun setActivity(activity: Activity) {
        currentActivity = WeakReference(activity)
        Log.d("PrinterManager", "🔄 Activity seteada (compatibilidad): ${activity.localClassName}")
    }

    suspend fun refreshPrinters() {
        // The lookup runs on IO. Any exception is logged and swallowed, so a failed refresh keeps
        // the previous cache.
        withContext(Dispatchers.IO) {
            try {
                availablePrintersCache = PrintHelper.getAvailablePrinters(context)
                Log.d("PrinterManager", "📋 Impresoras disponibles: ${availablePrintersCache.size}")

                availablePrintersCache.forEach { printer ->
                    Log.d("PrinterManager", "   - ${printer.name} (${printer.type}) - ${printer.address}")
                }
            } catch (e: Exception) {
                Log.e("PrinterManager", "❌ Error al refrescar impresoras", e)
            }
        }
    }

    /**
     * onComplete is called exactly once per path. Early failures call it on the caller's thread,
     * the thermal path calls it on IO, and USB jobs hand it to USBPrintHandler.
     */
    fun print(job: PrintJob, preDownloadedPdf: ByteArray? = null, onComplete: (Boolean) -> Unit) {
        Log.d("PrinterManager", "🖨️  Iniciando impresión para job: ${job.orden_id}")

        val activity = getCurrentActivity()
        if (activity == null) {
            Log.e("PrinterManager", "❌ No hay Activity disponible, guardando en cola...")
            // A missing Activity sets state 2, while every later failure in this method sets 5.
            job.state = 2
            onComplete(false)
            return
        }

        Log.d("PrinterManager", "✅ Activity disponible: ${activity::class.java.simpleName}")

        // lifecycleScope needs a LifecycleOwner, so the launched work is tied to this Activity's
        // lifecycle.
        if (activity !is LifecycleOwner) {
            Log.e("PrinterManager", "❌ La Activity no es LifecycleOwner")
            job.state = 5
            onComplete(false)
            return
        }

        activity.lifecycleScope.launch(Dispatchers.IO) {
            try {
                // Passing pre-downloaded bytes skips the network download entirely.
                val pdfData = if (preDownloadedPdf != null) {
                    Log.d("PrinterManager", "✅ Usando PDF pre-descargado para job ${job.orden_id}")
                    preDownloadedPdf
                } else {
                    Log.d("PrinterManager", "📥 Descargando PDF desde ${job.print}...")
                    printHelper.downloadPdf(job.print)
                }

                if (pdfData == null) {
                    Log.e("PrinterManager", "❌ Error obteniendo PDF")
                    job.state = 5
                    onComplete(false)
                    return@launch
                }

                // The printers take a file path, so the bytes go to a temp file. The thermal
                // branch deletes it explicitly, and deleteOnExit is only a fallback.
                val tempFile = File.createTempFile("print_job_${job.orden_id}_", ".pdf").apply {
                    writeBytes(pdfData)
                    deleteOnExit()
                }

                // The printer lookup and dispatch run on Main, while download and file writing
                // stay on IO.
                withContext(Dispatchers.Main) {
                    try {
                        val targetPrinter = findTargetPrinter(job)

                        if (targetPrinter == null) {
                            Log.e("PrinterManager", "❌ Impresora '${job.printer}' no encontrada")
                            Log.d("PrinterManager", "📋 Disponibles: ${availablePrintersCache.map { it.name }}")
                            job.state = 5
                            onComplete(false)
                            return@withContext
                        }

                        Log.d("PrinterManager", "✅ Impresora encontrada: ${targetPrinter.name}")

                        // The type is compared exactly with "USB". Any other type, including
                        // unknown ones, goes to printPdfThermal.
                        if (targetPrinter.type == "USB") {
                            usbPrintHandler.handleUsbPrinting(activity, job, targetPrinter, tempFile, onComplete)
                        } else {
                            // Printing is relaunched on IO so Main is not blocked. The finally
                            // block deletes the temp file on both success and failure, whereas on
                            // the USB branch the file is left to the handler.
                            activity.lifecycleScope.launch(Dispatchers.IO) {
                                try {
                                    printHelper.printPdfThermal(
                                        activity,
                                        tempFile.absolutePath,
                                        targetPrinter,
                                        job.area_id,
                                        job.copies
                                    )
                                    job.state = 4
                                    Log.d("PrinterManager", "✅ Impresión completada exitosamente")
                                    onComplete(true)
                                } catch (e: Exception) {
                                    Log.e("PrinterManager", "❌ Error en impresión", e)
                                    job.state = 5
                                    onComplete(false)
                                } finally {
                                    tempFile.delete()
                                }
                            }
                        }
                    } catch (e: Exception) {
                        Log.e("PrinterManager", "❌ Error general en impresión", e)
                        job.state = 5
                        try {
                            tempFile.delete()
                        } catch (e: Exception) {
                        }
                        onComplete(false)
                    }
                }
            } catch (e: Exception) {
                Log.e("PrinterManager", "❌ Error en corrutina de impresión", e)
                job.state = 5
                onComplete(false)
            }
        }
    }

    private fun findTargetPrinter(job: PrintJob): PrinterInfo? {
        // The first cached printer matching on name, alias, address or id wins, ignoring case. For
        // example, job.printer "cocina" matches a printer named "Cocina".
        return availablePrintersCache.find { printer ->
            printer.name.equals(job.printer, ignoreCase = true) ||
                    printer.alias.equals(job.printer, ignoreCase = true) ||
                    printer.address.equals(job.macAddress ?: "", ignoreCase = true) ||
                    printer.id.equals(job.printer, ignoreCase = true)
        }
    }

    /**
     * There is no callback here. preProcessedData must be a ByteArray when the flag is false and a
     * List<ByteArray> when it is true. A wrong type throws ClassCastException, which is only
     * logged at the catch.
     */
    fun printUltraFast(job: PrintJob, preProcessedData: Any, isEscPosPreConverted: Boolean) {
        Log.d("PrinterManager", "⚡ IMPRESIÓN ULTRA-RÁPIDA - Job: ${job.orden_id}")

        val activity = getCurrentActivity()
        // A missing Activity returns without logging or changing job.state.
        if (activity == null || activity !is LifecycleOwner) {
            return
        }

        activity.lifecycleScope.launch(Dispatchers.IO) {
            try {
                val startTime = System.currentTimeMillis()

                if (!isEscPosPreConverted) {
                    val pdfData = preProcessedData as ByteArray
                    val tempFile = File.createTempFile("ultrafast_${job.orden_id}_", ".pdf").apply {
                        writeBytes(pdfData)
                        deleteOnExit()
                    }

                    withContext(Dispatchers.Main) {
                        val targetPrinter = findTargetPrinter(job)
                        // If no printer matches, nothing is printed and job.state is left
                        // unchanged.
                        if (targetPrinter != null) {
                            if (targetPrinter.type == "USB") {
                                // The callback ignores the success flag and only deletes the temp
                                // file.
                                usbPrintHandler.handleUsbPrinting(activity, job, targetPrinter, tempFile) {
                                    tempFile.delete()
                                }
                            } else {
                                printNonUsbFast(activity, job, targetPrinter, tempFile)
                            }
                        }
                    }
                } else {
                    @Suppress("UNCHECKED_CAST")
                    val escPosData = preProcessedData as List<ByteArray>
                    // Unlike the PDF branch, this lookup runs on the IO thread, and a missing
                    // printer ends the coroutine silently.
                    val targetPrinter = findTargetPrinter(job) ?: return@launch
                    // coerceAtLeast turns 0 or negative copies into 1, while 3 gives three
                    // separate sends. Each send suspends until it is done, so an exception skips
                    // the remaining copies. job.state is never set on this branch.
                    repeat(job.copies.coerceAtLeast(1)) { printEscPosDirectly(activity, targetPrinter, escPosData) }

                    // Elapsed time is logged only for the ESC/POS branch.
                    Log.d("PrinterManager", "🎉 IMPRESIÓN ULTRA-RÁPIDA COMPLETADA: ${System.currentTimeMillis() - startTime}ms")
                }
            } catch (e: Exception) {
                Log.e("PrinterManager", "❌ Error impresión ultra-rápida", e)
            }
        }
    }

    /**
     * Both branches run the same code and set job.state to 4 or 5, deleting the temp file either
     * way. A non-LifecycleOwner Activity gets a standalone CoroutineScope that is not cancelled
     * with any lifecycle.
     */
    private fun printNonUsbFast(activity: Activity, job: PrintJob, printer: PrinterInfo, tempFile: File) {
        if (activity !is LifecycleOwner) {
            CoroutineScope(Dispatchers.IO).launch {
                try {
                    printHelper.printPdfThermal(activity, tempFile.absolutePath, printer, job.area_id, job.copies)
                    job.state = 4
                    tempFile.delete()
                } catch (e: Exception) {
                    Log.e("PrinterManager", "❌ Error impresión no-USB rápida", e)
                    job.state = 5
                    tempFile.delete()
                }
            }
            return
        }

        activity.lifecycleScope.launch(Dispatchers.IO) {
            try {
                printHelper.printPdfThermal(activity, tempFile.absolutePath, printer, job.area_id, job.copies)
                job.state = 4
                tempFile.delete()
            } catch (e: Exception) {
                Log.e("PrinterManager", "❌ Error impresión no-USB rápida", e)
                job.state = 5
                tempFile.delete()
            }
        }
    }

    /**
     * Dispatches on the exact type strings "USB", "Bluetooth" and "Ethernet". Any other type
     * throws IllegalArgumentException, which is logged and rethrown to the caller.
     */
    private suspend fun printEscPosDirectly(activity: Activity, printer: PrinterInfo, escPosData: List<ByteArray>) = withContext(Dispatchers.IO) {
        try {
            Log.d("PrinterManager", "⚡ IMPRIMIENDO ESC/POS DIRECTO - ${printer.name}")

            when (printer.type) {
                "USB" -> printHelper.printUsb(activity, printer, escPosData)
                "Bluetooth" -> printBluetooth(printer.address, escPosData)
                "Ethernet" -> printHelper.printEthernet(printer.address, escPosData)
                else -> throw IllegalArgumentException("Tipo de impresora no soportado: ${printer.type}")
            }
        } catch (e: Exception) {
            Log.e("PrinterManager", "❌ Error impresión ESC/POS directa", e)
            throw e
        }
    }

    /**
     * Reports failure by throwing rather than through a callback. The Activity is only checked for
     * presence, and printing uses the manager's context.
     */
    suspend fun printEscPosUltraFast(job: PrintJob, escPosData: List<ByteArray>) {
        Log.d("PrinterManager", "⚡ IMPRESIÓN ULTRA-RÁPIDA ESC/POS - Job: ${job.orden_id}")

        val activity = getCurrentActivity()
        if (activity == null) {
            throw Exception("No hay Activity disponible")
        }

        // A missing Activity or printer throws before the try block, so job.state stays unchanged
        // in those cases.
        val targetPrinter = findTargetPrinter(job)
            ?: throw Exception("Impresora no encontrada: ${job.printer}")

        // Copies are passed straight to the helper without the coerceAtLeast(1) used in
        // printUltraFast. A helper failure sets state 5 and rethrows.
        try {
            Log.d("PrinterManager", "🎯 IMPRIMIENDO ESC/POS PRE-CONVERTIDO - ${targetPrinter.name}")

            // 🔥 IMPRIMIR CON LOS DATOS PRE-CONVERTIDOS
            printHelper.printEscPosDirectly(context, escPosData, targetPrinter, job.copies)

            job.state = 4
            Log.d("PrinterManager", "✅ IMPRESIÓN ESC/POS ULTRA-RÁPIDA COMPLETADA")

        } catch (e: Exception) {
            Log.e("PrinterManager", "❌ Error impresión ESC/POS ultra-rápida", e)
            job.state = 5
            throw e
        }
    }
}
