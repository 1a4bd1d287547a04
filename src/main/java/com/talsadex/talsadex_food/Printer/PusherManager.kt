/*
 * Keeps one process-wide websocket client that listens for print-order events and turns the
 * qualifying ones into queued print jobs. connect builds a client from the saved domain,
 * subscribes and binds on each CONNECTED state, parses each received event and hands accepted jobs
 * to an unlimited channel. A single worker coroutine drains that channel one job at a time under a
 * mutex: it downloads the PDF into the cache directory, sends it to the matched printer, then
 * pauses. The last activity passed to setActivity is held weakly and supplies the printer lookup
 * and cache directory, so jobs are dropped while none is alive. Disconnects not requested through
 * disconnect trigger up to five delayed reconnect attempts.
 */
package com.talsadex.talsadex_food.Printer

import android.app.Activity
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.core.app.NotificationCompat
import com.pusher.client.Pusher
import com.pusher.client.PusherOptions
import com.pusher.client.connection.ConnectionEventListener
import com.pusher.client.connection.ConnectionStateChange
import com.talsadex.talsadex_food.R
import com.talsadex.talsadex_food.models.api.PrintJob
import com.talsadex.talsadex_food.util.getSavedFqdn
import com.talsadex.talsadex_food.viewModel.PaperWidth
import java.io.File
import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.json.JSONObject

object PusherManager {

    /**
     * The IO dispatcher plus SupervisorJob means a failing child coroutine, such as a preload,
     * does not cancel the scope or the worker loop running in it.
     */
    private val printScope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    /**
     * With unlimited capacity, trySend does not suspend, so the websocket callback never waits on
     * printing; jobs sit here in arrival order until the worker takes them.
     */
    private val printQueue = Channel<PrintJob>(Channel.UNLIMITED)
    /**
     * The worker holds this lock for each whole job, and only that one loop reads the queue, so
     * printers receive one job at a time.
     */
    private val printMutex = Mutex()
    /**
     * Set once the drain loop is launched and never cleared, so later jobs reuse the same worker.
     */
    @Volatile
    private var printWorkerStarted = false

    /**
     * Replaced on every connect; disconnect checks isInitialized before touching it, since nothing
     * is assigned until the first successful connect.
     */
    private lateinit var pusher: Pusher
    /**
     * processPrintSequential reads this per job and skips the job when no activity is set or it
     * has been collected.
     */
    private var currentActivityRef: WeakReference<Activity>? = null // ✅ Usar referencia débil
    /**
     * Once non-empty, getPrintersWithCache returns it without querying again; only a later preload
     * replaces it.
     */
    var cachedPrinters: List<PrinterInfo> = emptyList() // ✅ Cache de impresoras
    private const val CHANNEL_ID = "websocket_notifications"
    @Volatile
    private var connected = false
    @Volatile
    private var userDisconnected = false
    /**
     * Counts automatic reconnects since the last CONNECTED; reset there and by reconnect().
     */
    private var reconnectionAttempts = 0
    private const val MAX_RECONNECTION_ATTEMPTS = 5

    /**
     * Pause after each successful job, taken while the lock is still held, before the next queued
     * job starts.
     */
    private const val DELAY_AFTER_PRINT_MS = 800L

    // ✅ Variable para control de actualización del cache
    private var lastPrinterUpdate = 0L

    /**
     * Must have been called before jobs can print, because queued jobs are dropped when no
     * activity is held.
     */
    fun setActivity(activity: Activity) {
        currentActivityRef = WeakReference(activity) // ✅ Usar referencia débil
        Log.d("PusherManager", "✅ Activity configurada para impresión inmediata")

        // ✅ Pre-cargar impresoras en background
        preloadPrinters(activity)
    }

    // ✅ Pre-carga de impresoras sin bloquear
    private fun preloadPrinters(activity: Activity) {
        // Runs off the main thread; on failure it only logs and the earlier cache stays as it was.
        printScope.launch {
            try {
                Log.d("PusherManager", "🔄 Pre-cargando impresoras...")
                val printers = PrintHelper.getAvailablePrinters(activity)
                // Overwritten even with an empty list, in which case the next lookup queries the
                // printers again.
                cachedPrinters = printers
                lastPrinterUpdate = System.currentTimeMillis()
                Log.d("PusherManager", "✅ ${printers.size} impresoras pre-cargadas: ${printers.map { it.alias }}")
            } catch (e: Exception) {
                Log.e("PusherManager", "❌ Error pre-cargando impresoras", e)
            }
        }
    }

    /**
     * Returns the cache whenever it is non-empty, whatever its age; otherwise it queries
     * PrintHelper and stores the result. If that query throws and the cache is still empty, the
     * exception reaches processPrintSequential, which logs it and drops the job.
     */
    private suspend fun getPrintersWithCache(activity: Activity): List<PrinterInfo> {
        val cacheAge = System.currentTimeMillis() - lastPrinterUpdate

        // ✅ Usar cache si existe, no importa cuán viejo sea
        if (cachedPrinters.isNotEmpty()) {
            Log.d("PusherManager", "📦 Usando impresoras desde CACHE: ${cachedPrinters.size} disponibles")
            return cachedPrinters
        }

        // ✅ Actualizar cache si está vacío
        Log.d("PusherManager", "🔄 Actualizando cache de impresoras...")

        // Queries the printers and stores the list; if the query throws, a cache that has become
        // non-empty meanwhile is returned, otherwise the exception is rethrown.
        return try {
            val printers = PrintHelper.getAvailablePrinters(activity)

            // ✅ Actualizar cache global
            cachedPrinters = printers
            lastPrinterUpdate = System.currentTimeMillis()

            Log.d("PusherManager", "✅ Cache actualizado: ${printers.size} impresoras")
            printers
        } catch (e: Exception) {
            Log.e("PusherManager", "❌ Error actualizando cache", e)

            // ✅ Fallback: devolver cache viejo si existe
            if (cachedPrinters.isNotEmpty()) {
                Log.w("PusherManager", "⚠️ Usando cache viejo por error")
                cachedPrinters
            } else {
                // ✅ Si no hay cache, lanzar la excepción
                throw e
            }
        }
    }

    fun isConnected(): Boolean = connected

    /**
     * Steps run in order: notification channel, validation, options, closing the old client, then
     * building and connecting the new one. onEvent runs on the main thread after every event
     * received on the bound name, whether or not it printed.
     */
    fun connect(appKey: String, socketChannel: String, context: Context, onEvent: (String) -> Unit) {
        createNotificationChannel(context)

        // ✅ VALIDAR QUE EXISTE EL DOMINIO
        val subdomain = getSavedFqdn(context) ?: ""
        // Returning here leaves any previous client and its state untouched.
        if (subdomain.isEmpty()) {
            Log.e("PusherManager", "❌ Dominio vacío, no se inicia Pusher")
            return
        }

        // ✅ Validar channel
        if (socketChannel.isBlank()) {
            Log.e("PusherManager", "❌ socketChannel vacío, no se inicia Pusher")
            return
        }

        Log.d("PusherManager", "Subdominio: $subdomain")
        Log.d("PusherManager", "Subdominio: $subdomain - channel: $socketChannel")

        // A saved domain may carry a port ("host:port"); otherwise the socket is on 443.
        val port = subdomain.substringAfter(':', "443").toIntOrNull() ?: 443
        // The same port is given for plain and encrypted sockets; encryption is on.
        val options = PusherOptions()
            .setCluster("mt1")
            .setHost(subdomain.substringBefore(':'))
            .setWsPort(port)
            .setWssPort(port)
            .setEncrypted(true)

        // Closing the old client first sets userDisconnected, so its DISCONNECTED callback does
        // not schedule a reconnect; the flag is then cleared for the new client.
        disconnect()
        userDisconnected = false
        pusher = Pusher(appKey, options)
        // Captured so the listener can compare it with the current pusher; callbacks from a client
        // that has since been replaced then skip the reconnect.
        val client = pusher

        // Local to this connect call and cleared on DISCONNECTED, so the next CONNECTED subscribes
        // and binds again.
        var isSubscribed = false

        pusher.connect(object : ConnectionEventListener {
            override fun onConnectionStateChange(change: ConnectionStateChange) {
                // States are matched by their string names.
                when (change.currentState.toString()) {
                    "CONNECTED" -> {
                        Log.d("PusherManager", "✅ Pusher conectado")
                        connected = true
                        // A successful connection restores the full reconnect budget.
                        reconnectionAttempts = 0

                        // ✅ SUSCRIBIRSE SOLO SI NO ESTÁ SUSCRITO
                        if (!isSubscribed) {
                            try {
                                // The channel name is fixed and the event name varies by
                                // socketChannel, e.g. socketChannel "12" binds "print-order-12".
                                val channel = pusher.subscribe("print_orden")
                                channel.bind("print-order-$socketChannel") { event ->
                                    Log.d("PusherManager", "📢 Evento recibido: ${event.data}")

                                    // The payload must hold a "data" object; getJSONObject throws
                                    // when it is missing, which ends the handler before any job or
                                    // notification.
                                    val jsonData = JSONObject(event.data ?: "{}")
                                    val data = jsonData.getJSONObject("data")

                                    // Extraer datos
                                    val userEstablishmentId = data.optInt("user_establishment_id", 0)
                                    // Both ids default to 0, so e.g. 7 and 7 gives canPrint true,
                                    // 7 and 0 gives false, and a payload with neither id gives
                                    // true.
                                    val userEstablishmentIdPrinter = data.optInt("user_establishment_id_printer", 0)
                                    val canPrint = userEstablishmentId == userEstablishmentIdPrinter
                                    // optBoolean falls back to false when the key is absent.
                                    val directPrinting = data.optBoolean("direct_printing")
                                    val printing = data.optBoolean("printing", false)
                                    val zoneId = data.optInt("zone_id", 0)

                                    // ✅ SI CUMPLE LAS CONDICIONES, IMPRIMIR INMEDIATAMENTE
                                    if (directPrinting && canPrint && printing) {
                                        // Missing fields get the defaults given here; area_id
                                        // falls back to 0 and copies to 1.
                                        val printJob = PrintJob(
                                            area_id = data.optInt("area_id"),
                                            copies = data.optInt("copies", 1),
                                            direct_printing = directPrinting,
                                            document_type = data.optString("document_type", ""),
                                            is_from_box = data.optBoolean("is_from_box", false),
                                            multiple_boxes = data.optBoolean("multiple_boxes", false),
                                            orden_id = data.optInt("orden_id", 0),
                                            print = data.optString("print", ""),
                                            printer = data.optString("printer", ""),
                                            printing = printing,
                                            type_user = data.optString("type_user", ""),
                                            user_establishment_id = userEstablishmentId,
                                            user_establishment_id_printer = userEstablishmentIdPrinter,
                                            user_id = data.optInt("user_id", 0),
                                            zone_id = zoneId,
                                            macAddress = data.optString("macAddress", "")
                                        )

                                        // All three flags were true, so the job goes to the print
                                        // queue.
                                        Log.d("PusherManager", "🚀 IMPRESIÓN INMEDIATA - Orden: ${printJob.orden_id}, Printing: $printing")

                                        // ✅ ENCOLAR PARA IMPRESIÓN
                                        processPrintImmediately(printJob)
                                    } else {
                                        Log.d("PusherManager", "🚫 No se imprime porque:")
                                        if (!directPrinting) Log.d("PusherManager", "   - directPrinting = false")
                                        if (!canPrint) Log.d("PusherManager", "   - canPrint = false")
                                        if (!printing) Log.d("PusherManager", "   - printing = false")
                                    }

                                    // ✅ NOTIFICACIÓN EN UI THREAD
                                    Handler(Looper.getMainLooper()).post {
                                        if (zoneId == 0) {
                                            showNotification(context, "📢 Nuevo evento", "Venta realizado con éxito")
                                        } else {
                                            showNotification(context, "📢 Nueva comanda", "Nueva comanda realizado")
                                        }
                                        onEvent("Venta realizado con éxito")
                                    }
                                }
                                isSubscribed = true
                                Log.d("PusherManager", "✅ Suscrito al canal print_orden")
                            } catch (e: Exception) {
                                Log.e("PusherManager", "❌ Error al suscribirse: ${e.message}")
                            }
                        }
                    }
                    "DISCONNECTED" -> {
                        // Clearing isSubscribed and connected here is what lets a later CONNECTED
                        // subscribe again and lets the delayed retry proceed.
                        Log.d("PusherManager", "🔌 Pusher desconectado")
                        isSubscribed = false
                        connected = false

                        // Retries only when disconnect() was not called, this listener's client is
                        // still current and fewer than five attempts were made since the last
                        // CONNECTED.
                        if (!userDisconnected && client === pusher && reconnectionAttempts < MAX_RECONNECTION_ATTEMPTS) {
                            reconnectionAttempts++
                            Log.d("PusherManager", "🔄 Intentando reconectar... ($reconnectionAttempts/$MAX_RECONNECTION_ATTEMPTS)")

                            // After 3000 ms the conditions are checked again, since the state may
                            // have changed during the wait.
                            Handler(Looper.getMainLooper()).postDelayed({
                                if (!connected && !userDisconnected && client === pusher) {
                                    client.connect()
                                }
                            }, 3000)
                        }
                    }
                    "CONNECTING" -> {
                        Log.d("PusherManager", "🔄 Conectando Pusher...")
                    }
                    else -> {
                        Log.d("PusherManager", "📊 Estado: ${change.currentState}")
                    }
                }
            }

            // Errors are only logged; reconnecting relies on the DISCONNECTED branch.
            override fun onError(message: String, code: String?, e: Exception?) {
                Log.e("PusherManager", "❌ Error Pusher: $message", e)
            }
        })
    }

    /**
     * userDisconnected is set before disconnect so the listener sees it when the DISCONNECTED
     * state arrives; errors are logged and swallowed.
     */
    fun disconnect() {
        try {
            if (::pusher.isInitialized) {
                userDisconnected = true
                pusher.disconnect()
            }
        } catch (e: Exception) {
            Log.e("PusherManager", "❌ Error desconectando", e)
        }
    }

    /**
     * Only resets the counter; it opens no connection itself, but the next unrequested
     * DISCONNECTED again allows up to five retries.
     */
    fun reconnect() {
        reconnectionAttempts = 0
    }

    // ✅ FUNCIÓN: Procesar impresión inmediatamente (SIN ESPERAR)
    private fun processPrintImmediately(job: PrintJob) {
        // The worker is started before sending so the job has a reader.
        startPrintWorkerIfNeeded()
        // Fails only when the channel is closed; the job is then logged and lost.
        val queued = printQueue.trySend(job).isSuccess
        if (queued) {
            Log.d("PusherManager", "📥 Trabajo agregado a cola -> Orden: ${job.orden_id}, impresora: ${job.printer}")
        } else {
            Log.e("PusherManager", "❌ No se pudo agregar trabajo a cola -> Orden: ${job.orden_id}")
        }
    }

    private fun startPrintWorkerIfNeeded() {
        if (printWorkerStarted) return
        printWorkerStarted = true

        // A single loop for the whole process: it suspends while the queue is empty and handles
        // jobs in arrival order.
        printScope.launch {
            Log.d("PusherManager", "🧾 Cola de impresión iniciada")
            for (job in printQueue) {
                printMutex.withLock {
                    // Catching here keeps the loop alive after a failed job; the post-print delay
                    // is skipped in that case.
                    try {
                        Log.d("PusherManager", "🖨️ Procesando cola -> Orden: ${job.orden_id}, impresora: ${job.printer}")
                        processPrintSequential(job)
                        Log.d("PusherManager", "✅ Trabajo terminado, pasando al siguiente si existe")
                        delay(DELAY_AFTER_PRINT_MS)
                    } catch (e: Exception) {
                        Log.e("PusherManager", "❌ Error procesando trabajo en cola -> Orden: ${job.orden_id}", e)
                    }
                }
            }
        }
    }

    /**
     * Resolves the activity, the printer list and a single matching printer, then prints; each
     * early return drops the job with only a log line, and errors are logged, not rethrown.
     */
    private suspend fun processPrintSequential(job: PrintJob) {
        try {
            val activity = currentActivityRef?.get()
            if (activity == null) {
                Log.e("PusherManager", "❌ No hay actividad disponible")
                return
            }

            val availablePrinters = getPrintersWithCache(activity)
            // Whitespace around the requested name is ignored, e.g. " Cocina " is looked up as
            // "Cocina".
            val targetPrinterName = job.printer.trim()
            Log.d("PusherManager", "ℹ️ Impresora solicitada: '$targetPrinterName'")

            if (targetPrinterName.isEmpty()) {
                Log.e("PusherManager", "❌ job.printer vacío, no se imprimirá")
                return
            }

            val targetPrinter = findMatchingPrinter(availablePrinters, targetPrinterName)
            if (targetPrinter == null) {
                Log.e("PusherManager", "❌ Impresora no encontrada o no unívoca: '$targetPrinterName'")
                return
            }

            // Differs when the match was only case-insensitive or partial.
            if (targetPrinterName != targetPrinter.alias) {
                Log.d("PusherManager", "ℹ️ Impresora $targetPrinterName diferente a la encontrada: '${targetPrinter.alias}'")
            }

            Log.d("PusherManager", "🖨️ Usando impresora: ${targetPrinter.alias}")
            printPdfFast(activity, job.print, job, targetPrinter)

        } catch (e: Exception) {
            Log.e("PusherManager", "❌ Error en impresión secuencial", e)
        }
    }

    /**
     * Downloads into a temp file, prints it, sets job.state to 4 on success or 5 on any failure,
     * and always deletes the file afterwards.
     */
    private suspend fun printPdfFast(activity: Activity, url: String, job: PrintJob, printer: PrinterInfo): Int = withContext(Dispatchers.IO) {
        var tempFile: File? = null
        return@withContext try {
            // The order id plus the current millis make the name unique per job, e.g.
            // temp_print_1520_<millis>.pdf.
            tempFile = File(activity.cacheDir, "temp_print_${job.orden_id}_${System.currentTimeMillis()}.pdf")

            // 1. Descargar PDF (1 intento, timeouts cortos)
            val downloaded = downloadPdfFast(url, tempFile)

            // A failed download goes to the catch below, which sets state 5.
            if (!downloaded) {
                throw Exception("Error descargando PDF")
            }

            // 2. Obtener ancho de papel
            val paperWidth = PrintHelper.getSavedPaperWidth(activity, job.area_id.toString())
            Log.d("PusherManager", "📏 Usando ancho de papel para área ${job.area_id}: $paperWidth")

            // 3. Imprimir INMEDIATAMENTE
            PrintHelper.printPdfThermal(activity, tempFile.absolutePath, printer, job.area_id, job.copies)

            // 4. Actualizar estado
            job.state = 4
            Log.d("PusherManager", "✅ Impresión completada - Orden: ${job.orden_id}")

        } catch (e: Exception) {
            job.state = 5
            Log.e("PusherManager", "❌ Error impresión rápida", e)
        } finally {
            // 5. Limpiar archivo temporal inmediatamente
            try {
                // A failed delete is ignored so cleanup cannot change the result.
                tempFile?.delete()
            } catch (e: Exception) {
                // Ignorar
            }
        }
    }

    // ✅ Obtener ancho de papel por área
    private fun getPaperWidthForArea(activity: Activity, areaId: Int): com.talsadex.talsadex_food.viewModel.PaperWidth {
        val prefs = activity.getSharedPreferences("printer_prefs", Context.MODE_PRIVATE)
        val key = "paper_width_area_$areaId"
        val widthString = prefs.getString(key, null)

        return if (widthString.isNullOrBlank()) {
            // ✅ Si no hay configuración específica, usar default global
            PrintHelper.getSavedPaperWidth(activity)
        } else {
            try {
                PaperWidth.valueOf(widthString)
            } catch (_: Exception) {
                PrintHelper.getSavedPaperWidth(activity)
            }
        }
    }

    /**
     * Builds a new client per call with a 10 s connect and 15 s read timeout; a non-success status
     * or any exception gives false.
     */
    private suspend fun downloadPdfFast(url: String, outputFile: File): Boolean {
        return try {
            val request = okhttp3.Request.Builder()
                .url(url)
                .addHeader("Cache-Control", "no-cache")
                .build()

            okhttp3.OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .build()
                .newCall(request)
                .execute()
                .use { response: okhttp3.Response ->
                    if (!response.isSuccessful) return false

                    response.body?.byteStream()?.use { input: java.io.InputStream ->
                        java.io.FileOutputStream(outputFile).use { output: java.io.FileOutputStream ->
                            input.copyTo(output)
                        }
                    }
                    return true
                }
        } catch (_: Exception) {
            false
        }
    }

    // ✅ Buscar impresora unívoca (coincidencia exacta primero, parcial solo si es única)
    private fun findMatchingPrinter(availablePrinters: List<PrinterInfo>, targetName: String): PrinterInfo? {
        // Tries exact matches, then partial ones, then reverse ones. With aliases ["Barra
        // Principal","Bar"], target "Barra" has no exact match and one partial match, "Barra
        // Principal", which is returned. With ["Cocina","Caliente"], target "Cocina Caliente" has
        // no partial match and two reverse matches, so null.
        val normalizedTarget = targetName.trim()
        if (normalizedTarget.isEmpty()) {
            Log.w("PusherManager", "⚠️ Nombre de impresora vacío")
            return null
        }

        // 1. Coincidencia exacta (IGNORE CASE)
        availablePrinters.firstOrNull { it.alias.equals(normalizedTarget, ignoreCase = true) }
            ?.let { return it }

        // 2. Coincidencia parcial (target dentro de alias) SOLO si es única
        val partialMatches = availablePrinters.filter {
            it.alias.contains(normalizedTarget, ignoreCase = true)
        }
        // More than one partial hit is treated as ambiguous rather than taking the first.
        if (partialMatches.size == 1) return partialMatches.first()

        // 3. Coincidencia reversa (alias dentro de target) SOLO si es única
        val reverseMatches = availablePrinters.filter {
            normalizedTarget.contains(it.alias, ignoreCase = true)
        }
        if (reverseMatches.size == 1) return reverseMatches.first()

        Log.w(
            "PusherManager",
            "⚠️ Impresora no unívoca o no encontrada para '$normalizedTarget' -> partial:${partialMatches.map { it.alias }} reverse:${reverseMatches.map { it.alias }}"
        )
        return null
    }

    private fun showNotification(context: Context, title: String, message: String) {
        try {
            // Uses CHANNEL_ID, created by connect before any event can arrive.
            val builder = NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.puntos)
                .setContentTitle(title)
                .setContentText(message)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setAutoCancel(true)

            val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // The id comes from the current time in millis, so later calls normally get new ids
            // and do not replace earlier notifications.
            notificationManager.notify(System.currentTimeMillis().toInt(), builder.build())
        } catch (e: Exception) {
            Log.e("PusherManager", "❌ Error notificación", e)
        }
    }

    /**
     * Called at the start of each connect so the channel exists before showNotification posts to
     * it; failures are only logged.
     */
    private fun createNotificationChannel(context: Context) {
        try {
            val channel = NotificationChannel(
                CHANNEL_ID,
                "WebSocket Notifications",
                NotificationManager.IMPORTANCE_HIGH
            )
            val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(channel)
        } catch (e: Exception) {
            Log.e("PusherManager", "❌ Error canal notificaciones", e)
        }
    }
}
