/*
 * Compose tests of PrintScreen and TicketCashPdf on a tablet-sized screen. They cover a network
 * test ticket, an alias for a discovered printer, a socket-pushed job, paper width per area,
 * Bluetooth and USB test tickets, and printing a ticket PDF. Each test drives the UI and then
 * reads the bytes on the receiving side: a loopback NetworkPrinter, a shadow Bluetooth socket or a
 * shadow USB connection. Process-wide state (the printers DataStore, PusherManager's cache and
 * connection, USBConnectionService, StubBackend) is reset before and after each test, and tests
 * run in name order.
 */
package com.talsadex.talsadex_food.print

import android.Manifest
import android.app.Application
import android.bluetooth.BluetoothManager
import android.hardware.usb.UsbConfiguration
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbEndpoint
import android.hardware.usb.UsbInterface
import android.hardware.usb.UsbManager
import android.bluetooth.BluetoothSocket
import androidx.compose.ui.test.onAllNodesWithText
import androidx.lifecycle.ViewModelProvider
import com.talsadex.talsadex_food.Printer.PrintHelper
import com.talsadex.talsadex_food.factory.BluetoothPrintViewModelFactory
import com.talsadex.talsadex_food.repository.printRepository.USBConnectionService
import com.talsadex.talsadex_food.ui.components.viewPdf.TicketCashPdf
import com.talsadex.talsadex_food.viewModel.BluetoothPrintViewModel
import com.talsadex.talsadex_food.viewModel.PaperWidth
import org.robolectric.shadows.ShadowBluetoothDevice
import android.content.Context
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasContentDescription
import androidx.datastore.preferences.core.stringPreferencesKey
import com.talsadex.stubs.PrintRoutes
import com.talsadex.stubs.ShadowPdfRenderer
import com.talsadex.stubs.ShadowPdfRendererPage
import com.talsadex.stubs.StubBackend
import com.talsadex.talsadex_food.Printer.PrinterDiscoveryManager
import com.talsadex.talsadex_food.Printer.PusherManager
import com.talsadex.talsadex_food.Printer.ScanOptions
import com.talsadex.talsadex_food.ui.print.Impresoras.setPrinterAlias
import com.talsadex.talsadex_food.viewModel.ordenPending.RePrinterOrdenPendingViewModel
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import android.content.ComponentName
import androidx.test.core.app.ApplicationProvider
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf
import androidx.activity.ComponentActivity
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.navigation.compose.rememberNavController
import com.talsadex.stubs.NetworkPrinter
import com.talsadex.talsadex_food.ui.components.floating.floatingMessage.FloatingMessageHost
import com.talsadex.talsadex_food.ui.components.floating.floatingMessage.rememberFloatingMessageState
import com.talsadex.talsadex_food.repository.printRepository.getDataStore
import androidx.datastore.preferences.core.edit
import com.talsadex.talsadex_food.ui.components.floating.floatingMessage.LocalFloatingMessageState
import com.talsadex.talsadex_food.ui.print.PrintScreen
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertTrue
import org.junit.FixMethodOrder
import org.junit.Rule
import org.junit.runners.MethodSorters
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@Config(
    application = Application::class,
    qualifiers = "w1200dp-h1600dp",
    shadows = [ShadowPdfRenderer::class, ShadowPdfRendererPage::class]
)
class PrintScreenTest {
    /**
     * Order 0 registers ComponentActivity before the order 1 compose rule tries to launch it.
     */
    @get:Rule(order = 0) val register = object : ExternalResource() {
        override fun before() {
            val app = ApplicationProvider.getApplicationContext<Application>()
            shadowOf(app.packageManager).addActivityIfNotPresent(ComponentName(app, ComponentActivity::class.java))
        }
    }
    @get:Rule(order = 1) val compose = createAndroidComposeRule<ComponentActivity>()
    /**
     * Printers a test opens are added here and closed after that test.
     */
    private val closing = mutableListOf<AutoCloseable>()

    @After fun close() {
        closing.forEach { it.close() }
        // These services are singletons, so a connection left open would carry into the next test.
        USBConnectionService.disconnect()
        PusherManager.disconnect()
        StubBackend.stop()
    }

    // the printers DataStore is one instance per process: each test starts with no saved printers
    @Before fun clearSavedPrinters() = runBlocking<Unit> {
        getDataStore(context).edit { it.clear() }
        // The static cache is cleared together with the DataStore so an old printer list is not
        // reused.
        PusherManager.cachedPrinters = emptyList()
    }
    private val context: Context get() = ApplicationProvider.getApplicationContext()

    /** The session as login saves it, against the stand-in backend. */
    private fun saveSession() {
        // Port 0 picks a free port. The saved token is the one the pushed-job test later sends
        // with postRePrint.
        StubBackend.start(0)
        context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE).edit()
            .putString("fqdn", StubBackend.fqdn).putString("token", "tok-caja-0001")
            .putInt("establishment_id", 1).putInt("area_id", 1).commit()
    }

    private fun showPrintScreen() = compose.setContent {
        // The same state goes to the screen through the composition local and to the host, so
        // messages such as "Conexión exitosa" render as text the waits can find.
        val messages = rememberFloatingMessageState()
        CompositionLocalProvider(LocalFloatingMessageState provides messages) {
            PrintScreen(rememberNavController())
            FloatingMessageHost(messages)
        }
    }

    private fun openTab(title: String) =
        compose.onNode(hasText(title) and SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Tab)).performClick()

    private fun waitForText(text: String, timeoutMs: Long = 15_000) =
        compose.waitUntil(timeoutMs) { compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun networkPrinterTestTicketReachesThePrinter() {
        val printer = NetworkPrinter().also { closing += it }
        showPrintScreen()
        openTab("Red")
        compose.waitForIdle()
        // By order on the Red tab, field 1 takes the host and field 2 the port.
        val fields = compose.onAllNodes(hasSetTextAction())
        fields[1].performTextReplacement("127.0.0.1")
        fields[2].performTextReplacement(printer.port.toString())

        // The connection must succeed before the test ticket is sent.
        compose.onNodeWithText("Probar conexión").performClick()
        waitForText("Conexión exitosa")

        compose.onNodeWithText("Imprimir prueba").performClick()
        waitForText("Ticket impreso", 30_000)
        // Holds the bytes from both the connection test and the ticket.
        val text = String(printer.bytes(), Charsets.ISO_8859_1)
        // the connection test sends ESC v on its own connection; the ticket starts with ESC @
        assertTrue(text, text.contains("\u001B@\u001Bt\u0010"))
        assertTrue(text, text.contains("COMPROBANTE DE PRUEBA"))
        assertTrue(text, text.contains("Gracias por su preferencia"))
        assertTrue(text, text.endsWith("\u001DVB\u0000"))
    }

    @Test
    fun discoveredNetworkPrinterTakesAnAlias() {
        // onLoopback exposes a host address that the discovery scan can find.
        val printer = NetworkPrinter.onLoopback().also { closing += it }
        showPrintScreen()
        compose.onNodeWithText("Buscar impresoras").performClick()
        waitForText(printer.host)
        // A discovered printer is listed as "Printer <host>" until it gets an alias.
        compose.onNodeWithText("Printer ${printer.host}").assertExists()

        // Picks the edit icon in the same row as this printer's name.
        compose.onNode(hasContentDescription("Editar") and hasAnySibling(hasText("Printer ${printer.host}"))).performClick()
        // The alias dialog's only text field.
        compose.onNode(hasSetTextAction()).performTextReplacement("cocina")
        compose.onNodeWithText("Guardar").performClick()
        waitForText("Alias actualizado")
        compose.onNodeWithText("cocina").assertExists()

        // a new scan finds the printer under its alias, the name print jobs ask for
        val again = runBlocking {
            // A new manager with USB and Bluetooth off, so only network discovery runs and the
            // alias must come from storage.
            PrinterDiscoveryManager(context).getAllPrinters(ScanOptions(usb = false, bluetooth = false))
        }
        assertEquals("cocina", again.single { it.address == printer.host }.alias)
    }

    @Test
    fun printJobPushedOverTheSocketReachesTheAliasedPrinter() {
        val printer = NetworkPrinter.onLoopback().also { closing += it }
        saveSession()
        // The alias is saved before connecting so the pushed job's printer name "cocina" resolves
        // to this host.
        runBlocking { setPrinterAlias(context, printer.host, "cocina", stringPreferencesKey("printers")) }
        PusherManager.setActivity(compose.activity)
        PusherManager.connect("public-key-1234", "demo", context) {}
        // Waits for both sides, the backend seeing exactly one subscriber and the client reporting
        // connected, before anything is pushed.
        compose.waitUntil(15_000) { StubBackend.subscribers("print_orden") == 1 && PusherManager.isConnected() }

        // the backend prints a ticket again and pushes the job to this device
        RePrinterOrdenPendingViewModel().postRePrint("tok-caja-0001", StubBackend.fqdn, "cocina", PrintRoutes.ticketUrl("orden-7")) { _, _ -> }

        // the ticket PDF as a raster image (GS v 0), then feed and cut
        val bytes = String(printer.await(30_000) { String(it, Charsets.ISO_8859_1).endsWith("\u001DVB\u0000") }, Charsets.ISO_8859_1)
        // The ticket begins directly with the raster header and ends with three line feeds and the
        // cut.
        assertTrue(bytes.length.toString(), bytes.startsWith("\u001Dv0\u0000") && bytes.endsWith("\n\n\n\u001DVB\u0000"))
    }

    @Test
    fun paperWidthIsSavedPerArea() {
        saveSession()
        showPrintScreen()
        openTab("Configuración")
        // Three "57mm" options means the settings for all three areas have loaded.
        compose.waitUntil(15_000) { compose.onAllNodesWithText("57mm").fetchSemanticsNodes().size == 3 }
        // the areas come in order Caja, Salón, Cocina: Cocina prints on 57 mm paper
        compose.waitForIdle()
        // Index 2 is the third area, Cocina, saved under id "3".
        compose.onAllNodesWithText("57mm")[2].performClick()
        compose.waitForIdle()
        // The choice is saved asynchronously, so the test polls for it.
        compose.waitUntil(5_000) { PrintHelper.getSavedPaperWidth(context, "3") == PaperWidth.WIDTH_57MM }
        // Area 1 was not touched and keeps the 80mm default.
        assertEquals(PaperWidth.WIDTH_80MM, PrintHelper.getSavedPaperWidth(context, "1"))
    }

    @Test
    fun bluetoothPrinterPrintsTheTestTicket() {
        // Both permissions are granted so listing bonded devices and connecting are not refused.
        shadowOf(context as Application).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN)
        val adapter = (context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter
        shadowOf(adapter).setEnabled(true)
        val device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55").also { shadowOf(it).setName("POS-58 Printer") }
        // A bonded device appears in the list without any scan.
        shadowOf(adapter).setBondedDevices(setOf(device))

        showPrintScreen()
        openTab("Bluetooth")
        waitForText("POS-58 Printer")
        compose.onNodeWithText("Conectar").performClick()
        waitForText("Conectado exitosamente")
        compose.onNodeWithText("Imprimir prueba").performClick()
        compose.waitForIdle()

        // ViewModelProvider returns the instance already stored for this activity and class, so
        // this is the view model whose socket the screen connected.
        val viewModel = ViewModelProvider(compose.activity, BluetoothPrintViewModelFactory(context))[BluetoothPrintViewModel::class.java]
        // The socket is a private field, read through reflection.
        val socket = BluetoothPrintViewModel::class.java.getDeclaredField("bluetoothSocket")
            .apply { isAccessible = true }.get(viewModel) as BluetoothSocket
        val sink = shadowOf(socket).outputStreamSink
        val sent = StringBuilder()
        val end = System.currentTimeMillis() + 10_000
        // Keeps the UI running for up to 10 s while draining the socket, until the cut shows up.
        while (!sent.contains("\u001DVB\u0000") && System.currentTimeMillis() < end) {
            compose.waitForIdle()
            // Reads every byte written so far, one char per byte.
            while (sink.available() > 0) sent.append(sink.read().toChar())
        }
        // each line: ESC @, size (GS !), alignment (ESC a), text, LF
        assertTrue(sent.toString(), sent.contains("\u001B@\u001D!\u0011\u001Ba\u0001=== TICKET DE PRUEBA ===\n"))
        assertTrue(sent.toString(), sent.contains("\u001B@\u001D!\u0000\u001Ba\u0000TOTAL:"))
        assertTrue(sent.toString(), sent.contains("\u001DVB\u0000"))
    }

    @Test
    fun usbPrinterPrintsTheTestTicket() {
        // One bulk endpoint inside one interface inside one configuration, enough for the app to
        // find a USB output endpoint.
        val endpoint = UsbEndpoint(0x01, 2, 64, 0)
        val usbInterface = UsbInterface(0, 0, "printer", 7, 1, 2).apply { setEndpoints(arrayOf(endpoint)) }
        val configuration = UsbConfiguration(1, "printer", 0, 50).apply { setInterfaces(arrayOf(usbInterface)) }
        val device = UsbDevice.Builder("/dev/bus/usb/001/002", 0x0483, 0x5840, 0, 0, 0, "Xprinter", "POS-80", "1.0",
            arrayOf(configuration), "SN1", false, false, false, false, false)
            .build(object : android.hardware.usb.IUsbSerialReader.Stub() { override fun getSerial(packageName: String?) = "SN1" })
        // The true flag grants the app permission for the device, so connecting needs no
        // permission dialog.
        shadowOf(context.getSystemService(Context.USB_SERVICE) as UsbManager).addOrUpdateUsbDevice(device, true)

        showPrintScreen()
        openTab("USB")
        waitForText("POS-80")
        // "POS-80" is the product name the list shows; selecting it comes before connecting.
        compose.onNodeWithText("POS-80").performClick()
        compose.onNodeWithText("Conectar").performClick()
        waitForText("Conectada")
        compose.onNodeWithText("Imprimir prueba").performClick()

        // The shadow of the connection that USBConnectionService opened records every outgoing
        // byte.
        val outgoing = shadowOf(USBConnectionService.usbConnection).outgoingDataStream
        val sent = StringBuilder()
        val end = System.currentTimeMillis() + 10_000
        // Stops at the cut or after 10 s, whichever comes first.
        while (!sent.endsWith("\u001DVB\u0000") && System.currentTimeMillis() < end) {
            compose.waitForIdle()
            while (outgoing.available() > 0) sent.append(outgoing.read().toChar())
        }
        assertTrue(sent.toString(), sent.startsWith("\u001B@") && sent.contains("TICKET DE PRUEBA"))
    }

    @Test
    fun ticketPdfPrintsOnTheSavedPrinter() {
        val printer = NetworkPrinter.onLoopback().also { closing += it }
        saveSession()
        runBlocking { setPrinterAlias(context, printer.host, "caja", stringPreferencesKey("printers")) }
        // Area 1 together with the "caja" alias lets the ticket reach this printer.
        compose.setContent { TicketCashPdf(pdfUrl = PrintRoutes.ticketUrl("caja-1"), onDismiss = {}, areaId = 1) }
        // the ticket is downloaded and its first page shown, then it can be printed
        compose.waitUntil(20_000) { compose.onAllNodes(hasContentDescription("Ticket PDF")).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("Imprimir").performClick()

        // the print runs on the main thread between its IO steps: keep the main looper going while waiting
        val bytes = String(printer.await(30_000) {
            // Idling the main looper inside the predicate lets the print's main-thread steps run
            // while the wait goes on.
            shadowOf(android.os.Looper.getMainLooper()).idle()
            String(it, Charsets.ISO_8859_1).endsWith("\u001DVB\u0000")
        }, Charsets.ISO_8859_1)
        // The latest toast text is used as the failure message, so an error the app reported shows
        // up in the test output.
        assertTrue(org.robolectric.shadows.ShadowToast.getTextOfLatestToast() ?: "", bytes.startsWith("\u001Dv0\u0000") && bytes.endsWith("\u001DVB\u0000"))
    }
}
