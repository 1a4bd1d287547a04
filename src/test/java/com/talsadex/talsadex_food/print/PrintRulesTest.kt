/*
 * Robolectric tests of the printing rules: paper width lookup per area, failure when nothing
 * listens at the address, the copy count of an already-converted ticket, and which pushed print
 * jobs reach a printer. The PdfRenderer shadows let ticket PDFs be rasterised under Robolectric.
 * NetworkPrinter listens on loopback and records every byte it receives. Decoding those bytes as
 * ISO-8859-1 maps each byte to exactly one char, so command sequences can be searched and counted
 * as strings.
 */
package com.talsadex.talsadex_food.print

import android.app.Application
import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.test.core.app.ApplicationProvider
import com.talsadex.stubs.NetworkPrinter
import com.talsadex.stubs.PrintRoutes
import com.talsadex.stubs.ShadowPdfRenderer
import com.talsadex.stubs.ShadowPdfRendererPage
import com.talsadex.stubs.StubBackend
import com.talsadex.talsadex_food.Printer.PrintHelper
import com.talsadex.talsadex_food.Printer.PrinterManager
import com.talsadex.talsadex_food.Printer.PusherManager
import com.talsadex.talsadex_food.models.api.PrintJob
import com.talsadex.talsadex_food.repository.printRepository.getDataStore
import com.talsadex.talsadex_food.ui.print.Impresoras.setPrinterAlias
import com.talsadex.talsadex_food.viewModel.PaperWidth
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, shadows = [ShadowPdfRenderer::class, ShadowPdfRendererPage::class])
class PrintRulesTest {
    /**
     * A getter, so each use reads the application context of the test currently running.
     */
    private val context: Context get() = ApplicationProvider.getApplicationContext()

    @Test
    fun paperWidthComesFromTheAreaThenTheGeneralSettingThen80mm() {
        // The same preferences file PrintHelper reads, so writes here change its answers.
        val prefs = context.getSharedPreferences("printer_settings", Context.MODE_PRIVATE)
        // With nothing saved, the width falls back to 80mm.
        assertEquals(PaperWidth.WIDTH_80MM, PrintHelper.getSavedPaperWidth(context, "2"))
        prefs.edit().putString("paper_width", "57mm").commit()
        assertEquals(PaperWidth.WIDTH_57MM, PrintHelper.getSavedPaperWidth(context, "2"))
        // The area key wins over the general one for area 2, while area 3 has no key of its own
        // and falls back to the general 57mm.
        prefs.edit().putString("paper_width_area_2", "80mm").commit()
        assertEquals(PaperWidth.WIDTH_80MM, PrintHelper.getSavedPaperWidth(context, "2"))
        assertEquals(PaperWidth.WIDTH_57MM, PrintHelper.getSavedPaperWidth(context, "3"))
    }

    @Test
    fun aPrinterThatIsOffFailsThePrint() {
        // Port 0 lets the OS pick a free port, and use closes the socket, so nothing listens there
        // when the print connects, which raises an IOException.
        val off = java.net.ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress()).use { it.localPort }
        assertThrows(java.io.IOException::class.java) { PrintHelper.printEthernet("127.0.0.1:$off", listOf(byteArrayOf(0x1B, 0x40))) }
    }

    @Test
    fun aPreConvertedTicketPrintsEachCopy() {
        val printer = NetworkPrinter.onLoopback()
        try {
            runBlocking {
                // The DataStore is shared across the process, so it is cleared before saving the
                // one alias this test needs.
                getDataStore(context).edit { it.clear() }
                // The loopback printer's host is saved under "barra", the printer name the job
                // asks for.
                setPrinterAlias(context, printer.host, "barra", stringPreferencesKey("printers"))
            }
            val manager = PrinterManager(context, PrintHelper)
            manager.setActivity(Robolectric.buildActivity(androidx.activity.ComponentActivity::class.java).setup().get())
            // Loads the aliased printers into the manager so the job's printer name can be
            // resolved.
            runBlocking { manager.refreshPrinters() }
            val job = PrintJob(1, 2, true, "ticket", false, false, 7, "", "barra", true, "", 1, 1, 1, 1, "")
            // Splitting on the marker yields one more piece than there are occurrences, hence the
            // − 1.
            fun copies() = printer.bytes().toString(Charsets.ISO_8859_1).split("TICKET-7").size - 1

            // A single call is expected to send the ticket twice.
            manager.printUltraFast(job, listOf("TICKET-7".toByteArray()), true)
            printer.await { copies() >= 2 }
            // The extra second lets any late third copy arrive, so the equality really means
            // exactly 2.
            Thread.sleep(1_000)
            assertEquals(2, copies())
            // The ESC/POS path sends the same already-converted bytes, adding two more copies for
            // a total of 4.
            runBlocking { manager.printEscPosUltraFast(job, listOf("TICKET-7".toByteArray())) }
            printer.await { copies() >= 4 }
            Thread.sleep(1_000)
            assertEquals(4, copies())
        } finally {
            printer.close()
        }
    }

    @Test
    fun onlyDirectJobsOfThisEstablishmentArePrinted() {
        val printer = NetworkPrinter.onLoopback()
        try {
            StubBackend.start(0)
            // Points the app at the backend just started on a free port, since the "fqdn"
            // preference is where the backend address is stored.
            context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE).edit().putString("fqdn", StubBackend.fqdn).commit()
            runBlocking {
                getDataStore(context).edit { it.clear() }
                setPrinterAlias(context, printer.host, "barra", stringPreferencesKey("printers"))
            }
            // Empties the static printer cache so the list is reloaded with the new "barra" alias.
            PusherManager.cachedPrinters = emptyList()
            PusherManager.setActivity(Robolectric.buildActivity(androidx.activity.ComponentActivity::class.java).setup().get())
            PusherManager.connect("public-key-1234", "demo", context) {}
            val end = System.currentTimeMillis() + 15_000
            // Polls for up to 15 s until the client has subscribed to print_orden, because events
            // pushed before that would be missed.
            while (StubBackend.subscribers("print_orden") == 0 && System.currentTimeMillis() < end) Thread.sleep(50)

            // The base payload passes every filter; change then overrides one field to make each
            // case.
            fun push(name: String, change: JSONObject.() -> Unit) {
                val data = JSONObject().put("area_id", 1).put("copies", 1).put("direct_printing", true).put("printing", true)
                    .put("print", PrintRoutes.ticketUrl(name)).put("printer", "barra")
                    .put("user_establishment_id", 1).put("user_establishment_id_printer", 1).apply(change)
                StubBackend.pushEvent("print_orden", "print-order-demo", JSONObject().put("data", data).toString())
            }
            // The printer's establishment 2 differs from the user's 1, so this job is dropped.
            push("otro-local") { put("user_establishment_id_printer", 2) }
            push("sin-impresion-directa") { put("direct_printing", false) }
            push("no-imprimir") { put("printing", false) }
            push("valido") {}
            // the job names the printer in other letters than its alias
            push("mayusculas") { put("printer", "BARRA") }

            // Waits for two cuts, counted by splitting on the cut sequence.
            val bytes = String(printer.await(30_000) { String(it, Charsets.ISO_8859_1).split("\u001DVB\u0000").size - 1 >= 2 }, Charsets.ISO_8859_1)
            // The pause gives a wrongly accepted third job time to show up before counting.
            Thread.sleep(1_500)
            // exactly two tickets: each one raster image, as wide as the 80 mm head (72 bytes = 576 dots), and one cut
            assertTrue(bytes.length.toString(), bytes.endsWith("\u001DVB\u0000"))
            val all = printer.bytes().toString(Charsets.ISO_8859_1)
            assertEquals(2, all.split("\u001DVB\u0000").size - 1)
            // Captures the two bytes after each raster header; the chars 72 and 0 are the width's
            // low and high bytes.
            assertEquals(List(2) { "${72.toChar()}\u0000" }, Regex("\u001Dv0\u0000(..)", RegexOption.DOT_MATCHES_ALL).findAll(all).map { it.groupValues[1] }.toList())
        } finally {
            // These are static singletons, so they are shut down here to keep other tests from
            // inheriting the connection or backend.
            PusherManager.disconnect()
            StubBackend.stop()
            printer.close()
        }
    }
}
