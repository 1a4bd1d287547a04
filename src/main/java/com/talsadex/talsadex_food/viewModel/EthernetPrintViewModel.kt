/*
 * Holds a network receipt printer's IP, port and name as Compose state and runs three jobs over
 * TCP: printing formatted text through the EscPos library with retries, streaming raw bytes built
 * from a PDF, and probing the printer. Stored settings are loaded from the repository's flow when
 * the ViewModel is created. Each job sets its own status field for the UI and resets it to Idle
 * after a pause, except a successful text print. Both print paths call testBasicConnection before
 * opening their real connection. Each job reads ipAddress and port when it runs, so an edit made
 * during a retry takes effect on the next attempt.
 */
package com.talsadex.talsadex_food.viewModel

import android.content.Context
import android.util.Log
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dantsu.escposprinter.EscPosPrinter
import com.dantsu.escposprinter.connection.tcp.TcpConnection
import com.talsadex.talsadex_food.Printer.PrinterNetworkSettings
import com.talsadex.talsadex_food.repository.printRepository.PrinterRepository
import com.talsadex.talsadex_food.ui.print.pdf.PdfPrintHelper
import java.io.OutputStream
import java.net.ConnectException
import java.net.InetSocketAddress
import java.net.Socket
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.text.SimpleDateFormat
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

class EthernetPrintViewModel (private val context : Context) : ViewModel() {

    /**
     * Changes go through updateIpAddress or the repository collector, and both also recompute
     * isIpValid.
     */
    var ipAddress by mutableStateOf(PrinterNetworkSettings.defaultPrinterIp())
        private set

    /**
     * Kept as text: the print and probe paths parse it with toIntOrNull and fall back to 9100 when
     * it is not numeric, while testConnection rejects it instead.
     */
    var port by mutableStateOf("9100")
        private set

    /**
     * Unlike the other settings, this has a public setter; saveConfiguration stores it as the
     * alias.
     */
    var printerName by mutableStateOf("Impresora Ethernet")

    var connectionStatus by mutableStateOf<ConnectionStatus>(ConnectionStatus.Idle)
        private set

    /**
     * Starts true and changes only when an address passes through validateIpAddress.
     */
    var isIpValid by mutableStateOf(true)
        private set

    private val repository = PrinterRepository(context)

    var saveStatus by mutableStateOf(SaveStatus.Idle)
    private set

    var printStatus by mutableStateOf<PrintStatus>(PrintStatus.Idle)
        private set


    init {
        // Cargar configuración guardada al iniciar
        viewModelScope.launch {
            // The collection lasts as long as the ViewModel, so each emission replaces the
            // in-memory settings with the first stored printer; an empty list leaves the current
            // values as they are.
            repository.printersFlow.collect { printers ->
                printers.firstOrNull()?.let { printer ->
                    ipAddress = printer.ip
                    port = printer.port
                    printerName = printer.name
                    isIpValid = validateIpAddress(ipAddress)
                }
            }
        }
    }

    /**
     * Makes up to three attempts. A successful attempt returns from the coroutine before the final
     * reset, so Success stays set until another call changes printStatus.
     */
    fun printTicket(ticketContent: String) {
        printStatus = PrintStatus.Printing
        viewModelScope.launch(Dispatchers.IO) {
            var connection: TcpConnection? = null
            var attempts = 0
            val maxAttempts = 3

            // Example with every attempt failing: the waits after each failure are 1 s, 2 s and 3
            // s, so the backoff alone adds 6 s before the Error status appears.
            while (attempts < maxAttempts) {
                try {
                    // 1. Verificación básica
                    if (!testBasicConnection()) {
                        throw Exception("No se puede alcanzar la impresora")
                    }

                    // 2. Configurar conexión
                    connection = TcpConnection(ipAddress, port.toIntOrNull() ?: 9100)

                    // 3. Conectar con timeout
                    val connected = withTimeoutOrNull(10000) {
                        try {
                            connection.connect()
                            true
                        } catch (e: Exception) {
                            false
                        }
                    }
                    // The value is null when the 10-second timeout expires and false when connect
                    // throws; both count as one failed attempt with the same message.
                    if (connected != true) throw Exception("Timeout de conexión")

                    // 4. Configurar impresora
                    val printer = EscPosPrinter(
                        connection,
                        203, // DPI
                        48f, // ANCHO del papel en mm
                        32 // CARACTERES por línea
                    )


                    // 5. Enviar impresión con timeout
                    delay(500) // Espera tras conexión
                    // The printing call returns a non-null value, so the elvis throw fires only
                    // when the timeout yields null.
                    withTimeoutOrNull(10000) {
                        printer.printFormattedTextAndCut(ticketContent)
                    } ?: throw Exception("Timeout de impresión")


                    // 6. Espera post-impresión
                    delay(1000)
                    withContext(Dispatchers.Main) {
                        printStatus = PrintStatus.Success
                    }
                    // The finally block still runs before leaving, so the connection is closed on
                    // success as well.
                    return@launch // Salir si tuvo éxito

                } catch (e: Exception) {
                    // The counter is incremented before the wait, so the delay grows with each
                    // failure and also runs after the last failure, before the Error is shown.
                    attempts++
                    Log.e("PrintAttempt", "Intento $attempts fallido: ${e.message}")

                    // Espera antes de reintentar
                    delay(1000 * attempts.toLong())

                    // Earlier failures are only logged, and printStatus stays Printing while the
                    // next attempt runs.
                    if (attempts >= maxAttempts) {
                        withContext(Dispatchers.Main) {
                            printStatus = PrintStatus.Error(
                                "${e.message} (después de $maxAttempts intentos)"
                            )
                        }
                    }
                } finally {
                    try {
                        // A failure while closing is logged and swallowed, so it cannot end the
                        // retry loop.
                        connection?.disconnect()
                    } catch (e: Exception) {
                        Log.e("ConnectionClose", "Error al cerrar conexión", e)
                    }
                }
            }

            // Todos los intentos fallaron: volver a estado inicial tras una pausa
            withContext(Dispatchers.Main) {
                // This is reached only after all attempts fail, and it keeps the Error visible for
                // 3 s.
                delay(3000)
                printStatus = PrintStatus.Idle
            }

        }
    }

    // Verificación de conexión básica
    suspend fun testBasicConnection(): Boolean {
        // Opens a plain socket and closes it at once. It returns true only if the connect finishes
        // within 6 s; a timeout, an unresolvable host or a refused connection all give false
        // instead of throwing.
        return withContext(Dispatchers.IO) {
            try {
                withTimeoutOrNull(6000) {
                    val socket = Socket()
                    try {
                        socket.connect(InetSocketAddress(ipAddress, port.toIntOrNull() ?: 9100), 6000)
                    } finally {
                        socket.close()
                    }
                    true
                } ?: false
            } catch (e: Exception) {
                false
            }
        }
    }

    // Archivo: EthernetPrintViewModel.kt
    fun printPdfContent(pdfFilePath: String) {
        // Unlike printTicket, this makes a single attempt with no retry.
        printStatus = PrintStatus.Printing
        viewModelScope.launch(Dispatchers.IO) {
            var socket: Socket? = null
            var outputStream: OutputStream? = null

            try {
                if (!testBasicConnection()) {
                    throw Exception("No se puede alcanzar la impresora Ethernet")
                }

                // The connect timeout is 7.5 s; soTimeout limits only reads, and this method only
                // writes.
                socket = Socket().apply {
                    connect(InetSocketAddress(ipAddress, this@EthernetPrintViewModel.port.toIntOrNull() ?: 9100), 7500)
                    soTimeout = 7500
                }

                // The PDF data is generated for PdfPrintHelper's 80 mm width, independent of the
                // 48 mm set for text tickets.
                outputStream = socket.getOutputStream()

                // Generar los datos de impresión desde el PDF
                val dataChunks = PdfPrintHelper.generatePrintDataFromPdf(
                    pdfFilePath,
                    PdfPrintHelper.PaperWidth.WIDTH_80MM
                )

                // Enviar los datos en bloques
                for (chunk in dataChunks) {
                    outputStream.write(chunk)
                    outputStream.flush()
                }

                // The feed and cut are sent only after every chunk has been written, so the paper
                // is cut below the whole image.
                outputStream.write(PdfPrintHelper.getPaperFeedCommands(3)) // Espacio antes de corte
                outputStream.write(PdfPrintHelper.getCutCommand())
                outputStream.flush()

                withContext(Dispatchers.Main) {
                    printStatus = PrintStatus.Success
                }

            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    // The log call runs inside the Main context along with the status update.
                    printStatus = PrintStatus.Error("Error Ethernet: ${e.message ?: "Error desconocido"}")
                    Log.e("ErrorPrint","Error al imprimir PDF", e)
                }
            } finally {
                try {
                    // The stream and socket are closed in separate try blocks, so a failure
                    // closing the stream still lets the socket close.
                    outputStream?.close()
                } catch (e: Exception) {
                    Log.e("EthernetPrint", "Error al cerrar output stream", e)
                }
                try {
                    socket?.close()
                } catch (e: Exception) {
                    Log.e("EthernetPrint", "Error al cerrar socket", e)
                }
            }

            // Runs after both success and failure, so either status is shown for 3 s before Idle.
            delay(3000)
            printStatus = PrintStatus.Idle
        }
    }


    // Formatear ticket de prueba para Ethernet
    fun generateTestTicket(): String {
        // Both timestamps come from one Date, so they show the same moment in two formats.
        val date = Date()
        // The [C], [L] and [R] prefixes and the inline tags are EscPos formatted-text markup,
        // meant to be read by printTicket's printFormattedTextAndCut.
        return """
            [C]<u>COMPROBANTE DE PRUEBA</u>
            [L]
            [C]================================
            [L]Fecha: [R]${SimpleDateFormat("dd/MM/yyyy HH:mm").format(date)}
            [C]--------------------------------
            [L]Producto 1       [R]10.00
            [L]Producto 2       [R]15.50
            [C]--------------------------------
            [R]TOTAL: 25.50
            [L]
            [C]<b>¡Gracias por su preferencia!</b>
            [L]
            [C]<qrcode size='20'>https://tu-empresa.com</qrcode>
            [L]
            [C]${SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(date)}
            [L]
            [L]  <!-- Espacio extra para corte -->
        """.trimIndent()
    }


    /**
     * Keeps isIpValid in step with each edit, so testConnection can reject a bad address without
     * reparsing it.
     */
    fun updateIpAddress(newIp: String) {
        ipAddress = newIp
        isIpValid = validateIpAddress(newIp)
    }

    /**
     * Not validated here; testConnection checks the range later, while the print paths silently
     * use 9100 for text that is not numeric.
     */
    fun updatePort(newPort: String) {
        port = newPort
    }

    /**
     * Success is set only after savePrinter returns, then cleared after 2 s.
     */
    fun saveConfiguration() {
        viewModelScope.launch {
            repository.savePrinter(
                alias = printerName,
                ip = ipAddress,
                port = port,

                )
            saveStatus = SaveStatus.Success
            delay(2000)
            saveStatus = SaveStatus.Idle
        }
    }

    /**
     * Sends ESC v after connecting within 5 s and waits up to 3 s for one reply byte. Once the
     * write succeeds, it returns true whether or not a byte arrives; a failed connect, a failed
     * write or any read error other than a timeout gives false.
     */
    private suspend fun testRealPrinterConnection(): Boolean {
        return withContext(Dispatchers.IO) {
            var socket: Socket? = null
            try {
                // 1. Establecer conexión
                socket = Socket().apply {
                    connect(
                        InetSocketAddress(ipAddress, this@EthernetPrintViewModel.port.toIntOrNull() ?: 9100),
                        5000 // 5-second timeout
                    )
                    soTimeout = 3000 // Read timeout
                }

                // 2. Enviar comando de estado (ESC v)
                val outputStream = socket.getOutputStream()
                outputStream.write(byteArrayOf(0x1B, 0x76)) // ESC v (status request)
                outputStream.flush()

                // 3. Verificar respuesta (no crítico)
                val inputStream = socket.getInputStream()
                val buffer = ByteArray(1)
                try {
                    // The byte count is ignored, so end of stream also counts as a reachable
                    // printer.
                    inputStream.read(buffer) // Intentar leer respuesta
                } catch (e: SocketTimeoutException) {
                    // Sin respuesta: no impide considerar la conexión válida
                }

                true
            } catch (e: Exception) {
                false
            } finally {
                try {
                    socket?.close()
                } catch (e: Exception) {
                    Log.e("SocketClose", "Error closing socket", e)
                }
            }
        }
    }

    /**
     * Launched on the ViewModel's default dispatcher; the blocking socket work is moved to IO
     * inside testRealPrinterConnection.
     */
    fun testConnection() {
        connectionStatus = ConnectionStatus.Testing

        viewModelScope.launch {
            try {
                // Primero verificar parámetros
                val portInt = port.toIntOrNull()
                // Example: port "70000" parses but falls outside 1..65535, and "abc" parses to
                // null; both give "Configuración inválida" before any socket is opened.
                if (!isIpValid || portInt == null || portInt !in 1..65535) {
                    throw Exception("Configuración inválida")
                }

                // Segundo nivel de verificación: Conexión real
                val isReachable = testRealPrinterConnection()

                connectionStatus = if (isReachable)
                    ConnectionStatus.Success
                else
                    ConnectionStatus.Error("No se pudo conectar a la impresora")

            } catch (e: Exception) {
                // Maps the exception type to a message; any other exception, such as the
                // invalid-configuration one above, keeps its own message.
                connectionStatus = when (e) {
                    is SocketTimeoutException -> ConnectionStatus.Error("Timeout: Impresora inalcanzable")
                    is ConnectException -> ConnectionStatus.Error("Puerto bloqueado o IP incorrecta")
                    is UnknownHostException -> ConnectionStatus.Error("Dirección IP inválida")
                    else -> ConnectionStatus.Error(e.message ?: "Error desconocido")
                }
            } finally {
                // Placed in finally, so the result is shown for 3 s and then cleared whatever the
                // outcome.
                delay(3000)
                connectionStatus = ConnectionStatus.Idle
            }
        }
    }

    private fun validateIpAddress(ip: String): Boolean {
        val ipPattern = Regex("^((25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\.){3}(25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)$")
        return ipPattern.matches(ip)
    }

    /**
     * State of the connection test; Error carries the text shown to the user.
     */
    sealed class ConnectionStatus {
        object Idle : ConnectionStatus()
        object Testing : ConnectionStatus()
        object Success : ConnectionStatus()
        data class Error(val message: String) : ConnectionStatus()
    }

    /**
     * State of either print job; Error carries the message built in the catch blocks.
     */
    sealed class PrintStatus {
        object Idle : PrintStatus()
        object Printing : PrintStatus()
        object Success : PrintStatus()
        data class Error(val message: String) : PrintStatus()
    }

    /**
     * Only two states: a failed save never sets a status.
     */
    enum class SaveStatus { Idle, Success }
}
