/*
 * Prints a job's temporary file on a USB printer. It finds the attached device whose vendor and
 * product ids match the printer, makes sure the app holds USB permission, then hands the file to
 * PrintHelper on a background coroutine. When permission is missing, a broadcast receiver waits
 * for the system's answer and then either continues to printing or fails the job. Every finished
 * outcome sets the job's state, deletes the temporary file and reports the result through
 * onComplete.
 */
package com.talsadex.talsadex_food.repository.printRepository

import android.app.Activity
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager
import android.os.Build
import android.util.Log
import com.talsadex.talsadex_food.Printer.PrintHelper
import com.talsadex.talsadex_food.Printer.PrinterInfo
import com.talsadex.talsadex_food.models.api.PrintJob
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class USBPrintHandler(
    private val printHelper: PrintHelper,
    private val context: Context
) {
    private val TAG = "USBPrintHandler"

    fun handleUsbPrinting(
        activity: Activity,
        job: PrintJob,
        printer: PrinterInfo,
        tempFile: File,
        onComplete: (Boolean) -> Unit
    ) {
        Log.d(TAG, "🔌 Iniciando impresión USB para: ${printer.name}")

        val usbManager = activity.getSystemService(Context.USB_SERVICE) as UsbManager
        // firstOrNull picks the first matching device in the manager's list, so with two printers
        // sharing the same ids, the one used depends on that list's order.
        val usbDevice = usbManager.deviceList.values.firstOrNull {
            it.vendorId == printer.vendorId && it.productId == printer.productId
        }

        if (usbDevice == null) {
            Log.e(TAG, "❌ Dispositivo USB no encontrado")
            job.state = 5 // fallido
            tempFile.delete()
            onComplete(false)
            return
        }

        // Without permission this method returns at once; printing then continues, or fails, only
        // inside the receiver when the system answers.
        if (!usbManager.hasPermission(usbDevice)) {
            Log.d(TAG, "🔒 Solicitando permisos USB...")
            requestUsbPermission(activity, usbManager, usbDevice, job, printer, tempFile, onComplete)
            return
        }

        Log.d(TAG, "✅ Permisos USB ya concedidos")
        executePrintWithHelper(job, printer, tempFile, onComplete)
    }

    private fun requestUsbPermission(
        activity: Activity,
        usbManager: UsbManager,
        usbDevice: UsbDevice,
        job: PrintJob,
        printer: PrinterInfo,
        tempFile: File,
        onComplete: (Boolean) -> Unit
    ) {
        // FLAG_MUTABLE lets the system add the granted flag and the device extras read in
        // onReceive, and setPackage keeps the broadcast inside this app. With request code 0 and
        // FLAG_UPDATE_CURRENT, repeated requests share one PendingIntent.
        val permissionIntent = PendingIntent.getBroadcast(
            activity,
            0,
            Intent("com.talsadex.talsadex_food.USB_PERMISSION").setPackage(activity.packageName),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
        )

        val usbReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                Log.d(TAG, "📨 Respuesta de permisos USB recibida")

                val permissionGranted = intent?.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false) ?: false
                @Suppress("DEPRECATION")
                val device = intent?.getParcelableExtra<UsbDevice>(UsbManager.EXTRA_DEVICE)

                try {
                    // Unregistering on the first answer makes the receiver handle a single
                    // response; a failure here is only logged and processing continues.
                    activity.unregisterReceiver(this)
                } catch (e: Exception) {
                    Log.e(TAG, "⚠️ Error al desregistrar receiver", e)
                }

                // Printing needs both the granted flag and a device in the intent, but the device
                // from the extra is not used afterwards, since printing goes by the job's printer
                // info.
                if (permissionGranted && device != null) {
                    Log.d(TAG, "✅ Permiso concedido, iniciando impresión...")
                    executePrintWithHelper(job, printer, tempFile, onComplete)
                } else {
                    Log.e(TAG, "❌ Permiso denegado")
                    job.state = 5 // fallido
                    tempFile.delete()
                    onComplete(false)
                }
            }
        }

        // The receiver is registered before requestPermission so that it is already listening when
        // the answer arrives; from Android 13 onward the not-exported flag is passed.
        try {
            val filter = IntentFilter("com.talsadex.talsadex_food.USB_PERMISSION")
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                activity.registerReceiver(usbReceiver, filter, Context.RECEIVER_NOT_EXPORTED)
            } else {
                activity.registerReceiver(usbReceiver, filter)
            }
            usbManager.requestPermission(usbDevice, permissionIntent)
            Log.d(TAG, "🔄 Solicitud de permiso enviada")
        } catch (e: Exception) {
            Log.e(TAG, "❌ Error solicitando permisos", e)
            job.state = 5 // fallido
            tempFile.delete()
            onComplete(false)
        }
    }

    private fun executePrintWithHelper(
        job: PrintJob,
        printer: PrinterInfo,
        tempFile: File,
        onComplete: (Boolean) -> Unit
    ) {
        // The coroutine runs on the IO dispatcher, so onComplete is invoked on a background
        // thread, and callers must switch threads before touching the UI.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                Log.d(TAG, "🖨️ Ejecutando impresión via PrintHelper...")

                // Usar PrintHelper directamente
                printHelper.printPdfThermal(
                    context = context,
                    filePath = tempFile.absolutePath,
                    printer = printer,
                    copies = job.copies
                )

                // Any exception from printPdfThermal skips this state change and lands in the
                // catch, while the finally block deletes the temporary file on both outcomes.
                job.state = 4 // completado
                Log.d(TAG, "✅ Impresión USB completada exitosamente")
                onComplete(true)

            } catch (e: Exception) {
                Log.e(TAG, "❌ Error en impresión USB", e)
                job.state = 5 // fallido
                onComplete(false)
            } finally {
                // Limpiar archivo temporal
                if (tempFile.exists()) {
                    tempFile.delete()
                    Log.d(TAG, "🧹 Archivo temporal eliminado")
                }
            }
        }
    }
}
