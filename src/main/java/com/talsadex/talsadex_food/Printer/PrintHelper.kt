/*
 * Sends ESC/POS print data to thermal printers over USB, Bluetooth or a TCP socket, and keeps two
 * small process-wide caches: raw PDF bytes and PDFs already converted to ESC/POS by
 * PdfPrintHelper. printPdfThermal reads the saved paper width, takes the converted data from
 * escPosCache or converts and stores it, then hands it to printEscPosDirectly. That method picks
 * the transport from printer.type and runs it on Dispatchers.IO once per copy. The pre-download
 * and pre-convert functions fill the caches ahead of a print, and the getters read them back. The
 * transport functions block the calling thread, and the Bluetooth one also sleeps between writes.
 */
package com.talsadex.talsadex_food.Printer

import android.app.PendingIntent
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothSocket
import android.content.Context
import android.content.Intent
import android.hardware.usb.UsbConstants
import android.hardware.usb.UsbManager
import android.util.Log

import com.talsadex.talsadex_food.Printer.bluetooth.printBluetooth
import com.talsadex.talsadex_food.ui.print.pdf.PdfPrintHelper
import com.talsadex.talsadex_food.viewModel.PaperWidth

import java.io.OutputStream
import java.net.InetSocketAddress
import java.net.Socket
import java.util.UUID

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Holds at most 5 entries, evicted oldest-first. The LinkedHashMap keeps insertion order, so
 * keys.first() is the earliest inserted entry; reading an entry does not move it. Prints run on
 * several threads, so each evict-and-put holds the map's lock.
 */
object PrintHelper {
    /**
     * Converted print data, written in list order by every transport. printPdfThermal uses keys of
     * the form "<filePath>::<width name>", while preConvertPdfToEscPos uses the bare pdfUrl.
     */
    private val escPosCache = java.util.Collections.synchronizedMap(LinkedHashMap<String, List<ByteArray>>())
    private const val MAX_ESC_POS_CACHE = 5

    /**
     * Raw PDF bytes keyed by URL. preConvertPdfToEscPos and preDownloadToCache fill it, and
     * getCachedPdf reads it.
     */
    private val pdfDataCache = java.util.Collections.synchronizedMap(LinkedHashMap<String, ByteArray>())
    private const val MAX_PDF_CACHE_SIZE = 5

    /**
     * The when is an expression over an enum, so it must cover every case; adding a PaperWidth
     * value without a branch here stops the build.
     */
    fun mapToPdfPaperWidth(width: PaperWidth): PdfPrintHelper.PaperWidth {
        return when (width) {
            PaperWidth.WIDTH_80MM -> PdfPrintHelper.PaperWidth.WIDTH_80MM
            PaperWidth.WIDTH_57MM -> PdfPrintHelper.PaperWidth.WIDTH_57MM
        }
    }

    /**
     * Builds a new PrinterDiscoveryManager on each call and returns its list unchanged, logging
     * each printer's fields on the way.
     */
    suspend fun getAvailablePrinters(context: Context): List<PrinterInfo> {
        val discoveryManager = PrinterDiscoveryManager(context)
        val printers = discoveryManager.getAllPrinters()

        for (printer in printers) {
            Log.d(
                "PrintHelper", """
        Impresora encontrada:
        - Nombre: ${printer.alias}
        - ID: ${printer.id}
        - Dirección: ${printer.address}
        - Estado: ${printer.status}
        ------------------------
    """.trimIndent()
            )
        }

        return printers
    }

    /** Recuperar el ancho de papel guardado globalmente o por área */
    fun getSavedPaperWidth(context: Context, areaId: String? = null): PaperWidth {
        // Area key first, then global. With areaId "3" the keys are "paper_width_area_3" then
        // "paper_width", and the first one that holds a string wins. With a null areaId only
        // "paper_width" is read. A stored string that matches no PaperWidth.key still falls back
        // to WIDTH_80MM.
        val prefs = context.getSharedPreferences("printer_settings", Context.MODE_PRIVATE)

        // Construimos la lista de claves: primero la de área si existe, luego la global
        val keysToCheck = listOfNotNull(areaId?.let { "paper_width_area_$it" }, "paper_width")
        Log.d("PrintHelper", "Buscando paper width en claves: $keysToCheck")

        // Mapeamos las claves existentes y tomamos el primer valor encontrado
        val value = keysToCheck.mapNotNull { prefs.getString(it, null) }
            .firstOrNull() ?: PaperWidth.WIDTH_80MM.key

        // Convertimos el key guardado a PaperWidth
        return PaperWidth.values().firstOrNull { it.key == value } ?: PaperWidth.WIDTH_80MM
    }

    /**
     * The area id is turned into a string only to pick the preferences key. Both the saved enum
     * and its PDF-side equivalent are kept, because the cache key uses the former's name and the
     * converter needs the latter.
     */
    suspend fun printPdfThermal(
        context: Context,
        filePath: String,
        printer: PrinterInfo,
        areaId: Int? = null,
        copies: Int
    ) {
        // Obtener el ancho de papel configurado
        val globalPaperWidth =
            getSavedPaperWidth(context, areaId?.toString()) // Ancho por área o global
        val paperWidth = mapToPdfPaperWidth(
            globalPaperWidth
        )

        // Checked before conversion so that no work is done or cached for a printer without an
        // address.
        if (printer.address.isBlank()) throw IllegalArgumentException("Impresora no disponible")

        Log.d(
            "PrintHelper",
            "⚡ IMPRIMIENDO PDF - ${printer.name} - Copias: $copies, papel: $paperWidth, file: $filePath"
        )

        // 🚀 CACHE: Usar datos pre-convertidos si están disponibles
        val cacheKey = "$filePath::${globalPaperWidth.name}"
        // The width name is part of the key, so one file printed at 80 mm and at 57 mm gives two
        // entries. Conversion runs outside the lock, so two concurrent misses on one key both
        // convert, and the later put replaces the earlier.
        val printData = escPosCache[cacheKey] ?: run {
            Log.d("PrintHelper", "🔄 Convirtiendo PDF a ESC/POS...")
            val data = PdfPrintHelper.generatePrintDataFromPdf(filePath, paperWidth)
            // Cachear con límite
            synchronized(escPosCache) {
                // The size check and the put share the lock, so the map never grows past
                // MAX_ESC_POS_CACHE from this path.
                if (escPosCache.size >= MAX_ESC_POS_CACHE) {
                    escPosCache.remove(escPosCache.keys.first())
                }
                escPosCache[cacheKey] = data
            }
            data
        }

        // Enviar según el tipo de impresora, una vez por copia
        try {
            // On any failure the entry is removed before rethrowing, so the next attempt converts
            // the file again instead of reusing the cached data.
            printEscPosDirectly(context, printData, printer, copies)
        } catch (e: Exception) {
            // Limpiar caché en caso de error
            escPosCache.remove(cacheKey)
            throw e
        }
    }

    // 🚀 Impresión directa de ESC/POS pre-convertido
    suspend fun printEscPosDirectly(
        context: Context,
        escPosData: List<ByteArray>,
        printer: PrinterInfo,
        copies: Int
    ) {
        // This check is repeated here because the function is public and can be called with
        // pre-converted data directly.
        if (printer.address.isBlank()) throw IllegalArgumentException("Impresora no disponible")

        Log.d("PrintHelper", "⚡ IMPRIMIENDO ESC/POS PRE-CONVERTIDO - ${printer.name}")

        // Una vez por copia
        try {
            // A copies value of 0 or below still prints once; 3 sends the whole data three times,
            // each through a fresh connection made by the transport.
            repeat(copies.coerceAtLeast(1)) {
                // The type match is exact and case-sensitive, so "usb" or "ethernet" falls to the
                // else branch and throws.
                when (printer.type) {
                    "USB" -> withContext(Dispatchers.IO) {
                        printUsb(context, printer, escPosData)
                    }

                    "Bluetooth" -> withContext(Dispatchers.IO) {
                        printBluetooth(printer.address, escPosData)
                    }

                    "Ethernet" -> withContext(Dispatchers.IO) {
                        printEthernet(printer.address, escPosData)
                    }

                    else -> throw IllegalArgumentException("Tipo de impresora no soportado: ${printer.type}")
                }
            }
        } catch (e: Exception) {
            Log.e("PrintHelper", "❌ Error imprimiendo ESC/POS pre-convertido", e)
            throw e
        }
    }

    // 🚀 Pre-convertir PDF sin imprimir
    suspend fun preConvertPdfToEscPos(pdfUrl: String, pdfBytes: ByteArray): Boolean {
        // Returns false instead of throwing. The PDF bytes are cached before conversion, so they
        // stay cached even when conversion fails.
        return withContext(Dispatchers.IO) {
            try {
                Log.d("PrintHelper", "🔄 PRE-CONVIRTIENDO PDF A ESC/POS: $pdfUrl")

                // Guardar PDF en caché temporal
                synchronized(pdfDataCache) {
                    if (pdfDataCache.size >= MAX_PDF_CACHE_SIZE) {
                        pdfDataCache.remove(pdfDataCache.keys.first())
                    }
                    pdfDataCache[pdfUrl] = pdfBytes
                }

                // Convertir inmediatamente a ESC/POS
                val tempFile = java.io.File.createTempFile("preconvert_", ".pdf")

                // The converter takes a path, so the bytes go through a temp file, which finally
                // deletes even when conversion throws. The width is always 80 mm here, whatever is
                // saved in preferences.
                val escPosData = try {
                    tempFile.writeBytes(pdfBytes)
                    PdfPrintHelper.generatePrintDataFromPdf(
                        tempFile.absolutePath,
                        PdfPrintHelper.PaperWidth.WIDTH_80MM
                    )
                } finally {
                    tempFile.delete()
                }

                // Guardar ESC/POS en caché
                synchronized(escPosCache) {
                    if (escPosCache.size >= MAX_ESC_POS_CACHE) {
                        escPosCache.remove(escPosCache.keys.first())
                    }
                    // The entry is stored under the bare URL, which getPreConvertedEscPos looks
                    // up.
                    escPosCache[pdfUrl] = escPosData
                }
                Log.d("PrintHelper", "✅ PRE-CONVERSIÓN EXITOSA: ${escPosData.size} páginas")
                true
            } catch (e: Exception) {
                Log.e("PrintHelper", "❌ Error en pre-conversión PDF", e)
                false
            }
        }
    }

    // 🚀 FUNCIÓN: Obtener ESC/POS pre-convertido si existe
    fun getPreConvertedEscPos(pdfUrl: String): List<ByteArray>? {
        // Returns null when there is no entry or it has been evicted.
        return escPosCache[pdfUrl]
    }

    // 🚀 FUNCIÓN: Obtener PDF cacheado si existe
    fun getCachedPdf(pdfUrl: String): ByteArray? {
        return pdfDataCache[pdfUrl]
    }

    // 🚀 Descargar PDF con tiempos de espera cortos
    fun downloadPdfUltraFast(url: String): ByteArray? {
        // Connecting times out after 3 s and reading after 5 s, and each stall raises an exception
        // that becomes null. Any status other than 200 also gives null.
        return try {
            val connection = java.net.URL(url).openConnection() as java.net.HttpURLConnection
            connection.apply {
                connectTimeout = 3000
                readTimeout = 5000
                setRequestProperty("Accept", "application/pdf")
                setRequestProperty("User-Agent", "Mobile-App-Ultra-Fast")
                setRequestProperty("Connection", "keep-alive")
                useCaches = true
            }

            // The timing starts before connect(), so the logged figure includes connection setup
            // as well as the body read.
            val startTime = System.currentTimeMillis()
            connection.connect()

            if (connection.responseCode == java.net.HttpURLConnection.HTTP_OK) {
                connection.inputStream.use { input ->
                    val bytes = input.readBytes()
                    val downloadTime = System.currentTimeMillis() - startTime
                    Log.d(
                        "PrintHelper",
                        "⚡ PDF ULTRA-RÁPIDO: ${bytes.size} bytes en ${downloadTime}ms"
                    )
                    bytes
                }
            } else {
                Log.e("PrintHelper", "❌ Error HTTP: ${connection.responseCode}")
                null
            }
        } catch (e: Exception) {
            Log.e("PrintHelper", "❌ Error descarga ultra-rápida", e)
            null
        }
    }

    // 🚀 Pre-descargar PDF; devuelve si la descarga tuvo éxito
    suspend fun preDownloadToCache(url: String): Boolean {
        // Caches only a non-null download and returns true exactly when bytes arrived.
        return withContext(Dispatchers.IO) {
            try {
                val bytes = downloadPdfUltraFast(url)
                if (bytes != null) {
                    synchronized(pdfDataCache) {
                        if (pdfDataCache.size >= MAX_PDF_CACHE_SIZE) {
                            pdfDataCache.remove(pdfDataCache.keys.first())
                        }
                        pdfDataCache[url] = bytes
                    }
                }
                bytes != null
            } catch (e: Exception) {
                false
            }
        }
    }

    // 🚀 FUNCIÓN AUXILIAR: Para el caso donde el PDF ya está en disco

    suspend fun generatePrintDataFromPdfUltraFast(filePath: String): List<ByteArray> {
        // Converts at 80 mm on the IO dispatcher and bypasses both caches. Exceptions from the
        // converter reach the caller.
        return withContext(Dispatchers.IO) {
            val startTime = System.currentTimeMillis()
            val escPosData = PdfPrintHelper.generatePrintDataFromPdf(
                filePath,
                PdfPrintHelper.PaperWidth.WIDTH_80MM
            )
            val convertTime = System.currentTimeMillis() - startTime
            Log.d("PrintHelper", "⚡ CONVERSIÓN ULTRA-RÁPIDA: ${convertTime}ms")
            escPosData
        }
    }

    // ----------------- Bluetooth Ecopos -----------------
    fun printBluetoothRawEcoPos(
        address: String,
        escPosPages: List<ByteArray>,
        openDrawer: Boolean = false
    ) {
        // Every step blocks, and the sleeps alone add at least 2.5 s per call, so this must not
        // run on the main thread.
        val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
            ?: throw IllegalStateException("Bluetooth no disponible")

        if (!bluetoothAdapter.isEnabled)
            throw IllegalStateException("Bluetooth está apagado")

        // Discovery is cancelled before connecting because an ongoing Bluetooth scan slows RFCOMM
        // connections.
        bluetoothAdapter.cancelDiscovery()

        val device = bluetoothAdapter.getRemoteDevice(address)
        var socket: BluetoothSocket? = null

        try {
            // UUID estándar SPP
            val uuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")

            // The UUID is the standard Serial Port Profile identifier that serial Bluetooth
            // printers expose.
            socket = device.createRfcommSocketToServiceRecord(uuid)

            Log.d("PrintHelper", "Conectando Bluetooth ECOPOS RAW a $address")

            socket.connect()

            if (!socket.isConnected)
                throw IllegalStateException("No se pudo conectar con la impresora Bluetooth")

            // Pausa tras conectar
            Thread.sleep(500)

            val out: OutputStream = socket.outputStream

            // ------------------- ENVIAR ESC/POS -------------------
            for (page in escPosPages) {
                var offset = 0
                while (offset < page.size) {
                    // Each page goes out in writes of at most 128 bytes, flushed and followed by
                    // an 8 ms pause. A 300-byte page is written as 128, 128 and 44 bytes.
                    val chunkSize = minOf(128, page.size - offset) // chunks pequeños para ECOPOS
                    out.write(page, offset, chunkSize)
                    out.flush()
                    Thread.sleep(8) // tiempo pequeño entre chunks
                    offset += chunkSize
                }
                out.flush()
            }

            // Pausa antes de terminar el envío
            Thread.sleep(1500)

            // When openDrawer is true, this only adds a flush and a 300 ms pause; no further bytes
            // are written.
            if (openDrawer) {
                out.flush()
                Thread.sleep(300)
            }

            Log.d("PrintHelper", "ECOPOS RAW Bluetooth enviado correctamente")

        } catch (e: Exception) {
            Log.e("PrintHelper", "Error Bluetooth ECOPOS RAW: ${e.message}", e)
            throw e

        } finally {
            // ------------------- CERRAR CONEXIÓN -------------------
            try {
                // Cleanup errors are swallowed so that an exception from the send, rethrown above,
                // is the one the caller sees.
                socket?.outputStream?.flush()
            } catch (_: Exception) {
            }

            try {
                socket?.close()
            } catch (_: Exception) {
            }

            // Pausa tras desconectar
            Thread.sleep(500)

            Log.d("PrintHelper", "Bluetooth ECOPOS RAW desconectado")
        }
    }

    // ----------------- Ethernet -----------------
    fun printEthernet(address: String, escPosPages: List<ByteArray>) {
        // The address is "host" or "host:port". A missing or non-numeric port uses 9100, for
        // example "host:abc" connects to port 9100.
        val parts = address.split(":")
        val ip = parts[0]
        val port = parts.getOrNull(1)?.toIntOrNull() ?: 9100  // puerto por defecto 9100

        val socket = Socket()
        try {
            // The 3 s limit applies only to connecting; the writes after it have no timeout set.
            socket.connect(InetSocketAddress(ip, port), 3000)
            val out: OutputStream = socket.getOutputStream()

            for (page in escPosPages) {
                out.write(page)
            }

            // Avanzar papel y cortar
            out.write(PdfPrintHelper.getPaperFeedCommands(3))
            out.write(PdfPrintHelper.getCutCommand())

            // The paper feed and cut are sent after all pages, once per call, so each copy gets
            // its own cut.
            out.flush()
        } catch (e: Exception) {
            Log.e("Printer", "Error imprimiendo en $ip:$port -> ${e.message}")
            e.printStackTrace()
            throw e
        } finally {
            try {
                socket.close()
            } catch (_: Exception) {
            }
        }
    }

    // ----------------- USB -----------------
    fun printUsb(context: Context, printer: PrinterInfo, escPosPages: List<ByteArray>) {
        // The printer is found by the vendorId and productId stored in PrinterInfo, so the first
        // attached device with both ids is used.
        val usbManager = context.getSystemService(Context.USB_SERVICE) as UsbManager
        val device = usbManager.deviceList.values.find {
            it.vendorId == printer.vendorId && it.productId == printer.productId
        } ?: throw IllegalArgumentException("USB printer not found")

        // Without permission this requests it and returns without printing or throwing, so nothing
        // is printed on this attempt.
        if (!usbManager.hasPermission(device)) {
            val permissionIntent = PendingIntent.getBroadcast(
                context,
                0,
                Intent("com.talsadex.talsadex_food.USB_PERMISSION"),
                PendingIntent.FLAG_IMMUTABLE
            )
            usbManager.requestPermission(device, permissionIntent)
            Log.e("PrintHelper", "⚠ No hay permiso USB. Se solicitó permiso. Intenta imprimir de nuevo.")
            return
        }

        val connection =
            usbManager.openDevice(device) ?: throw IllegalStateException("No se pudo abrir la conexión con la impresora USB")

        // Buscar endpoint bulk de salida en la primera interfaz
        val usbInterface = device.getInterface(0)
        // Only interface 0 is searched, for the first bulk endpoint going from host to device.
        val endpoint = (0 until usbInterface.endpointCount)
            .map { usbInterface.getEndpoint(it) }
            .firstOrNull { it.type == UsbConstants.USB_ENDPOINT_XFER_BULK && it.direction == UsbConstants.USB_DIR_OUT }
            ?: throw IllegalStateException("No se encontró endpoint USB de salida")

        // Passing true forces any kernel driver off the interface so this connection can claim it.
        connection.claimInterface(usbInterface, true)

        try {
            // Enviar todas las páginas
            for (page in escPosPages) {
                var offset = 0
                while (offset < page.size) {
                    // Chunks follow the endpoint's packet size: with maxPacketSize 64, a 150-byte
                    // page goes as 64, 64 and 22 bytes, each with a 5 s timeout. A negative return
                    // from bulkTransfer aborts the print.
                    val chunkSize = minOf(endpoint.maxPacketSize, page.size - offset)
                    val sent = connection.bulkTransfer(endpoint, page, offset, chunkSize, 5000)
                    if (sent < 0) throw IllegalStateException("Error enviando datos a la impresora USB")
                    offset += chunkSize
                }
            }

            // Avanzar papel (3 líneas) y cortar
            sendUsbCommands(connection, endpoint, PdfPrintHelper.getPaperFeedCommands(3))
            sendUsbCommands(connection, endpoint, PdfPrintHelper.getCutCommand())

        } finally {
            // Runs even when a transfer throws, so the interface is always released and the
            // connection closed.
            connection.releaseInterface(usbInterface)
            connection.close()
        }
    }

// ----------------- Helper para enviar comandos -----------------

    private fun sendUsbCommands(
        connection: android.hardware.usb.UsbDeviceConnection,
        endpoint: android.hardware.usb.UsbEndpoint,
        commands: ByteArray
    ) {
        // Uses the same chunking and negative-result check as the page loop in printUsb, for the
        // feed and cut command bytes.
        var offset = 0
        while (offset < commands.size) {
            val chunkSize = minOf(endpoint.maxPacketSize, commands.size - offset)
            val sent = connection.bulkTransfer(endpoint, commands, offset, chunkSize, 5000)
            if (sent < 0) throw IllegalStateException("Error enviando comandos USB")
            offset += chunkSize
        }
    }


    // ----------------- PDF download -----------------
    fun downloadPdf(url: String): ByteArray? {
        // Reads the whole response body into memory, and any exception, including failure to
        // connect, gives null after printing the stack trace.
        return try {
            val connection = java.net.URL(url).openConnection()
            connection.connect()
            connection.getInputStream().use { it.readBytes() }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }
}
