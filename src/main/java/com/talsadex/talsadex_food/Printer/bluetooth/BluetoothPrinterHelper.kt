package com.talsadex.talsadex_food.Printer.bluetooth

import android.util.Log
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout

/**
 * Imprime los datos ESC/POS usando la conexión Bluetooth actual.
 *
 * - Usa BluetoothPrinterManager (singleton SPP)
 * - Reintenta una vez si la conexión se cayó en pleno envío
 */
suspend fun printBluetooth(
    address: String,
    escPosPages: List<ByteArray>,
    openDrawer: Boolean = false,
    appendCut: Boolean = true
) = withContext(Dispatchers.IO) {

    var lastError: Exception? = null
    repeat(2) { attempt ->
        try {
            performPrint(address, escPosPages, openDrawer, appendCut)
            return@withContext
        } catch (e: IOException) {
            lastError = e
            Log.w("PrintHelper", "Intento $attempt falló: ${e.message}. Reconectando...")
            try { BluetoothPrinterManager.disconnect() } catch (_: Exception) {}
            delay(300)
        }
    }
    throw lastError ?: Exception("Error desconocido en impresión")
}

/**
 * Encapsula la operación real de impresión (conexión + timeout + envío de bytes)
 */
private suspend fun performPrint(
    address: String,
    escPosPages: List<ByteArray>,
    openDrawer: Boolean,
    appendCut: Boolean
) {
    // ✅ Conexión segura (solo una activa)
    BluetoothPrinterManager.connect(address)

    val out = BluetoothPrinterManager.getOutputStream()

    // ⚙️ Test de socket vivo (ping corto)
    try {
        withSocketTimeout(2000) { out.write(0x00); out.flush() }
    } catch (e: Exception) {
        throw IOException("Test de conexión fallido, socket inactivo", e)
    }

    // ✅ Envío de datos con tiempo límite
    withSocketTimeout(8000) {
        val startTime = System.currentTimeMillis()

        // Feed inicial
        out.write(byteArrayOf(0x1B, 0x40))
        out.flush()
        delay(50)

        // Envío de las páginas ESC/POS
        escPosPages.forEach { page ->
            out.write(page)
            out.flush()
            delay(50)
        }

        // Cortes finales si se solicita
        if (appendCut) {
            out.write(byteArrayOf(0x1B, 0x64, 0x03)) // Avance de papel
            out.flush()
            delay(50)
            out.write(byteArrayOf(0x1D, 0x56, 0x42, 0x00)) // Corte parcial
            out.flush()
            delay(200)
        }

        // Apertura de gaveta si corresponde
        if (openDrawer) {
            out.flush()
            delay(200)
        }

        // Pequeño respiro antes de cerrar
        delay(250)

        val elapsed = System.currentTimeMillis() - startTime
        Log.d("PrintHelper", "Impresión exitosa en ${elapsed}")
    }
}

/**
 * withTimeout for blocking writes: a write stuck on the socket does not see the coroutine being
 * cancelled, so when the time runs out the socket is closed, which ends the write with an error.
 */
private suspend fun <T> withSocketTimeout(timeMillis: Long, block: suspend CoroutineScope.() -> T): T = coroutineScope {
    val watchdog = launch { delay(timeMillis); BluetoothPrinterManager.disconnect() }
    try {
        withTimeout(timeMillis, block)
    } finally {
        watchdog.cancel()
    }
}
