/*
 * Covers what can be done with a sale note from the invoice screen: the PDF viewer, reprinting
 * through a network printer reached over the push channel, voiding with a reason, and sending by
 * WhatsApp. Before each test, @Before issues one sale note, shows InvoiceScreen with a
 * floating-message host, and opens the sale-note tab. Each test then clicks one action and checks
 * both the visible message and the stored backend row. PdfRenderer is shadowed so that the viewer
 * can render under Robolectric.
 */
package com.talsadex.talsadex_food.docs

import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.CompositionLocalProvider
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.compose.rememberNavController
import com.talsadex.stubs.NetworkPrinter
import com.talsadex.stubs.ShadowPdfRenderer
import com.talsadex.stubs.ShadowPdfRendererPage
import com.talsadex.stubs.Store
import com.talsadex.stubs.StubBackend
import com.talsadex.talsadex_food.RegisterActivities
import com.talsadex.talsadex_food.StandInBackend
import com.talsadex.talsadex_food.TestSupport
import com.talsadex.talsadex_food.Printer.PusherManager
import com.talsadex.talsadex_food.ui.components.floating.floatingMessage.FloatingMessageHost
import com.talsadex.talsadex_food.ui.components.floating.floatingMessage.LocalFloatingMessageState
import com.talsadex.talsadex_food.ui.components.floating.floatingMessage.rememberFloatingMessageState
import com.talsadex.talsadex_food.ui.invoice.InvoiceScreen
import com.talsadex.talsadex_food.ui.print.Impresoras.setPrinterAlias
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Job 8 on a sale note: PDF view, reprint on the server printer, void with a reason, WhatsApp. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowPdfRenderer::class, ShadowPdfRendererPage::class])
class SaleNoteActionsTest {
    private val backend = StandInBackend()
    private val compose = createAndroidComposeRule<ComponentActivity>()
    /**
     * The activity is registered first, then the backend starts, then compose launches the
     * activity inside them.
     */
    @get:Rule val rules: RuleChain = RuleChain.outerRule(RegisterActivities(ComponentActivity::class.java))
        .around(backend).around(compose)
    private var noteId = 0

    /**
     * Waits up to 15 s for a substring match. Unlike the other suites' helpers, it does not idle
     * the main looper itself.
     */
    private fun waitForText(text: String) = compose.waitUntil(15_000) {
        compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()
    }

    @Before
    fun showList() {
        TestSupport.saveSession()
        // Issues one sale note with document type "80", series 3 and customer 2. The returned id
        // is kept for later lookups.
        noteId = DocumentsListTest.issue("sale-note", "80", seriesId = 3, customerId = 2)
        compose.setContent {
            val messages = rememberFloatingMessageState()
            CompositionLocalProvider(LocalFloatingMessageState provides messages) {
                // FloatingMessageHost sits beside the screen, so messages such as "Enviado a
                // imprimir" become nodes that the waits can find.
                Box {
                    InvoiceScreen(rememberNavController(), viewModel(), viewModel())
                    FloatingMessageHost(messages)
                }
            }
        }
        waitForText("Nota de Venta")
        // The list opens on another document type. Clicking the tab lists the note, which appears
        // as NV01-1.
        compose.onNodeWithText("Nota de Venta").performClick()
        waitForText("NV01-1")
    }

    @Test
    fun pdfOfTheNoteIsDownloadedAndShown() {
        compose.onNodeWithText("PDF").performClick()
        waitForText("Comprobante")
        // Waits until exactly two nodes carry the content description "PDF", and only then reads
        // the downloaded file.
        compose.waitUntil(15_000) { compose.onAllNodes(hasContentDescription("PDF")).fetchSemanticsNodes().size == 2 }
        // Only one temp_print_ file may exist in the cache, and single fails on none or several.
        // ISO-8859-1 maps every byte to one char, so the binary PDF can be searched as text.
        val pdf = TestSupport.app.cacheDir.listFiles()!!.single { it.name.startsWith("temp_print_") }.readText(Charsets.ISO_8859_1)
        // A PDF file begins with the "%PDF" header.
        assertTrue(pdf.startsWith("%PDF"))
        assertTrue(pdf.contains("NOTA DE VENTA") && pdf.contains("NV01-1") && pdf.contains("TOTAL: S/ 50.00"))
    }

    @Test
    fun reprintReachesTheAreaNetworkPrinter() {
        // the area's printer (Caja prints on "caja") is a network printer; the job comes over the socket
        val printer = NetworkPrinter.onLoopback()
        try {
            // Stores the printer's host under the alias "caja" in the "printers" preference.
            // runBlocking is needed because setPrinterAlias suspends.
            runBlocking { setPrinterAlias(TestSupport.app, printer.host, "caja", stringPreferencesKey("printers")) }
            // Empties PusherManager's cached printer list so that a list it already holds is not
            // reused.
            PusherManager.cachedPrinters = emptyList()
            PusherManager.setActivity(compose.activity)
            PusherManager.connect("public-key-1234", "demo", TestSupport.app) {}
            // Clicking before the channel has its one subscriber and is connected would send a
            // print job that nobody receives.
            compose.waitUntil(15_000) { StubBackend.subscribers("print_orden") == 1 && PusherManager.isConnected() }
            compose.onNodeWithText("Imprimir").performScrollTo().performClick()
            waitForText("Enviado a imprimir")
            // Polls for up to 30 s and idles the main looper each time, so the job pushed back
            // over the channel can be handled and written to the socket.
            val bytes = printer.await(30_000) { shadowOf(Looper.getMainLooper()).idle(); it.isNotEmpty() }
            assertTrue("the area's printer got 0 bytes", bytes.isNotEmpty())
        } finally {
            PusherManager.disconnect()
            printer.close()
        }
    }

    @Test
    fun voidingAsksAReasonAndMarksTheNoteVoided() {
        compose.onNodeWithText("Opciones").performScrollTo().performClick()
        compose.onNodeWithText("Anular Nota de Venta").performClick()
        // The confirm button stays disabled until a reason is typed. The test finds it by both its
        // text and its click action, because the menu entry also contains "Anular".
        compose.onNode(hasText("Anular") and hasClickAction()).assertIsNotEnabled()
        compose.onNodeWithText("Motivo").performTextInput("Cliente desistió")
        compose.onNode(hasText("Anular") and hasClickAction()).performClick()
        // Waits first for the confirmation message and then for the note's new state label in the
        // list.
        waitForText("anulada")
        waitForText("Anulado")
        val row = Store.find("sale_notes", noteId)!!
        // Voiding must leave state_type_id "11" and the typed reason in the stored row.
        assertEquals("11", row.get("state_type_id").asString)
        assertEquals("Cliente desistió", row.get("void_reason").asString)
    }

    @Test
    fun whatsappSendsTheNoteToTheTypedNumber() {
        compose.onNodeWithText("WhatsApp").performClick()
        compose.onNodeWithText("Número de celular").performTextInput("987654321")
        compose.onNodeWithText("Enviar").performClick()
        waitForText("Mensaje enviado por WhatsApp")
        // Sending must create exactly one message row, linked to the note by type "80" and the
        // note's id.
        val sent = Store.rows("whatsapp_messages").single()
        assertEquals("987654321", sent.get("customer_telephone").asString)
        assertEquals("80", sent.get("document_type_id").asString)
        assertEquals(noteId, sent.get("document_id").asInt)
        // The message text includes the note's number and ends with the stored "developer" value,
        // which Store.root reads so the test does not hard-code it.
        assertEquals(
            "Su comprobante de pago electrónico NV01-1 de RESTAURANTE DEMO S.A.C., ha sido generado correctamente " +
                "a través del facturador electrónico de ${Store.root("developer")}",
            sent.get("mensaje").asString
        )
    }
}
