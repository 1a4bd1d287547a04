package com.talsadex.talsadex_food.docs

import androidx.activity.ComponentActivity
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.talsadex.stubs.Store
import com.talsadex.talsadex_food.CreditNoteRoute
import com.talsadex.talsadex_food.GenerateCpeRoute
import com.talsadex.talsadex_food.RegisterActivities
import com.talsadex.talsadex_food.StandInBackend
import com.talsadex.talsadex_food.TestSupport
import com.talsadex.talsadex_food.ui.components.floating.floatingMessage.FloatingMessageHost
import com.talsadex.talsadex_food.ui.components.floating.floatingMessage.LocalFloatingMessageState
import com.talsadex.talsadex_food.ui.components.floating.floatingMessage.rememberFloatingMessageState
import com.talsadex.talsadex_food.ui.invoice.receiptsInvoices.InvoicesReceiptsScreen
import com.talsadex.talsadex_food.ui.invoice.saleNote.SalesNoteCardScreen
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Job 8, behind the licence check: a credit or debit note against a stored document, and a CPE
 * generated from a stored sale note, each reached from its list through the route MainContent
 * registers; the void of a sale note paid in a split bill, through its group.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h900dp")
class NotesTest {
    private val backend = StandInBackend()
    private val compose = createAndroidComposeRule<ComponentActivity>()
    @get:Rule val rules: RuleChain = RuleChain.outerRule(RegisterActivities(ComponentActivity::class.java))
        .around(backend).around(compose)

    @Before fun session() = TestSupport.saveSession()

    private fun waitForText(text: String) = compose.waitUntil(15_000) {
        compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()
    }

    /**
     * Opens a dropdown by its label and picks an option; waitForIdle lets the choice recompose
     * before the next step reads the screen.
     */
    private fun choose(label: String, option: String) {
        waitForText(label)
        compose.onNodeWithText(label).performClick()
        compose.onNodeWithText(option).performClick()
        compose.waitForIdle()
    }

    /** The documents list with the credit note route; the invoice F001-1 of a customer with RUC is on file. */
    private fun showDocuments(extra: String = ""): Int {
        val invoiceId = DocumentsListTest.issue("documents", "01", seriesId = 1, customerId = 3, extra = extra)
        compose.setContent {
            val messages = rememberFloatingMessageState()
            CompositionLocalProvider(LocalFloatingMessageState provides messages) {
                Box {
                    val nav = rememberNavController()
                    NavHost(nav, startDestination = "invoices") {
                        composable("invoices") { InvoicesReceiptsScreen(viewModel(), nav, viewModel(), viewModel(), viewModel(), null) }
                        // CreditNoteRoute(nav) yields a function that is called here with this
                        // composable scope and the back stack entry.
                        composable("credit_note/{id}") { CreditNoteRoute(nav)(this, it) }
                    }
                    FloatingMessageHost(messages)
                }
            }
        }
        waitForText("F001-1")
        return invoiceId
    }

    private fun openNote() {
        // The note screen's title carries the number of the document it refers to.
        waitForText("N. de Crédito (F001-1)")
        waitForText("Ceviche")
    }

    private fun issueNote(reason: String, affectCash: String) {
        // The note needs its type and a reason before it can be generated.
        compose.onNode(hasText("Generar") and hasClickAction()).assertIsNotEnabled()
        compose.onNodeWithText("Motivo de la nota").performTextInput(reason)
        compose.onNode(hasText("Generar") and hasClickAction()).performClick()
        // After Generar, the screen asks whether to affect the cash; the tests expect "Sí" to
        // store afectar_caja true and "No" to store false.
        compose.onNodeWithText(affectCash).performClick()
        // A second documents row means the note was saved beside the invoice; F001-1 showing again
        // means the screen went back to the list.
        compose.waitUntil(15_000) { Store.rows("documents").size == 2 }
        waitForText("F001-1")
    }

    /** On a tablet in landscape (the two-panel layout). */
    @Test
    @Config(qualifiers = "w1280dp-h800dp-land")
    fun creditNoteIsSavedWithItsOwnNumberAndRefersToTheDocument() {
        val invoiceId = showDocuments()
        compose.onNodeWithText("Nota").performScrollTo().performClick()
        openNote()
        // The credit note series FC01 loads with the screen, and the first note in it is numbered
        // FC01-1.
        waitForText("FC01")
        choose("Tipo de Nota de Crédito", "Anulación de la operación")
        issueNote("Error en el pedido", "Sí")

        val note = Store.rows("documents").last()
        assertEquals("07", note.get("document_type_id").asString)
        assertEquals("FC01-1", note.get("number_full").asString)
        assertEquals(invoiceId, note.get("affected_document_id").asInt)
        assertEquals("01", note.get("note_credit_or_debit_type_id").asString)
        // The note takes the invoice's customer 3 and its single item, with 50.0 = 42.37 taxed +
        // 7.63 IGV.
        assertEquals(3, note.get("customer_id").asInt)
        assertEquals(true, note.get("afectar_caja").asBoolean)
        assertEquals(1, note.getAsJsonArray("items").size())
        assertEquals(50.0, note.get("total").asDouble, 0.001)
        assertEquals(42.37, note.get("total_taxed").asDouble, 0.001)
        assertEquals(7.63, note.get("total_igv").asDouble, 0.001)
    }

    /** A debit note sends the debit type chosen (it used to send only the credit type, i.e. none). */
    @Test
    fun debitNoteKeepsItsDebitType() {
        showDocuments()
        compose.onNodeWithText("Nota").performScrollTo().performClick()
        openNote()
        // Switching the type to debit note moves the series to FD01.
        choose("Tipo comprobante", "NOTA DE DÉBITO")
        waitForText("FD01")
        choose("Tipo de Nota de Débito", "Aumento en el valor")
        issueNote("Recargo", "No")

        val note = Store.rows("documents").last()
        assertEquals("08", note.get("document_type_id").asString)
        assertEquals("FD01-1", note.get("number_full").asString)
        assertEquals("02", note.get("note_credit_or_debit_type_id").asString)
        assertEquals(false, note.get("afectar_caja").asBoolean)
    }

    /**
     * Same layout as showDocuments, but it starts from the sale notes list and its second route is
     * generateCpe/{id}.
     */
    private fun showSaleNotes() = compose.setContent {
            val messages = rememberFloatingMessageState()
            CompositionLocalProvider(LocalFloatingMessageState provides messages) {
                Box {
                    val nav = rememberNavController()
                    NavHost(nav, startDestination = "invoices") {
                        composable("invoices") { SalesNoteCardScreen(viewModel(), nav, viewModel(), viewModel(), viewModel(), viewModel(), null) }
                        composable("generateCpe/{id}") { GenerateCpeRoute(nav)(this, it) }
                    }
                    FloatingMessageHost(messages)
                }
            }
        }

    /** A document of a split bill gets its credit note from the group sheet, which opens again on return. */
    @Test
    fun splitBillDocumentGetsItsCreditNoteFromTheGroupSheet() {
        // The extra fields mark the invoice as a split payment of order 9, so Anular opens the
        // group sheet that offers the credit note.
        val invoiceId = showDocuments(extra = ",\"orden_id\":9,\"is_split_payment\":true")
        compose.onNode(hasText("Anular") and hasClickAction()).performScrollTo().performClick()
        waitForText("Generar nota de crédito")
        compose.onNodeWithText("Generar nota de crédito").performClick()
        openNote()
        choose("Tipo de Nota de Crédito", "Devolución total")
        issueNote("Devolución", "Sí")
        assertEquals(invoiceId, Store.rows("documents").last().get("affected_document_id").asInt)
        // Back from the note, the reopened sheet shows the note's number.
        waitForText("Nota de crédito: FC01-1")
        waitForText("Nota de crédito emitida")
    }

    /** The server's refusal (an invoice for a customer without RUC) is shown; a receipt is then issued. */
    @Test
    fun saleNoteBecomesAnElectronicDocument() {
        val noteId = DocumentsListTest.issue("sale-note", "80", seriesId = 3, customerId = 2)
        showSaleNotes()
        waitForText("NV01-1")
        compose.onNodeWithText("Opciones").performScrollTo().performClick()
        compose.onNodeWithText("Generar CPE").performClick()
        waitForText("Generar CPE (NV01-1)")
        waitForText("Ceviche")
        waitForText("F001")
        compose.onNode(hasText("Generar") and hasClickAction()).performClick()
        waitForText("La factura requiere un cliente con RUC")
        assertEquals(0, Store.rows("documents").size)

        // Switching to the receipt type moves the series to B001.
        choose("Tipo comprobante", "BOLETA DE VENTA ELECTRÓNICA")
        waitForText("B001")
        compose.onNode(hasText("Generar") and hasClickAction()).performClick()
        compose.waitUntil(15_000) { Store.rows("documents").isNotEmpty() }
        waitForText("Comprobante registrado")

        val document = Store.rows("documents").single()
        assertEquals("03", document.get("document_type_id").asString)
        assertEquals("B001-1", document.get("number_full").asString)
        // The document keeps the id of the sale note it came from.
        assertEquals(noteId, document.get("sale_note_id").asInt)
        assertEquals(2, document.get("customer_id").asInt)
        assertEquals(1, document.getAsJsonArray("items").size())
        assertEquals(50.0, document.get("total").asDouble, 0.001)
    }

    /**
     * The split-bill void is chosen by the note's payment groups, not by its order: a note of an
     * order paid at once is voided alone, a note of a split bill through the group sheet.
     */
    @Test
    fun splitBillSaleNoteIsVoidedThroughItsGroup() {
        // NV01-1 is for order 5, paid at once; NV01-2 is for order 7 and carries the split-payment
        // flag.
        DocumentsListTest.issue("sale-note", "80", seriesId = 3, customerId = 2, extra = ",\"orden_id\":5")
        val splitId = DocumentsListTest.issue("sale-note", "80", seriesId = 3, customerId = 2,
            extra = ",\"orden_id\":7,\"is_split_payment\":true")
        showSaleNotes()
        waitForText("NV01-2")
        waitForText("NV01-1")
        // At index 1 is the note paid at once: its options offer only the single void and not the
        // group one.
        compose.onAllNodes(hasText("Opciones") and hasClickAction())[1].performScrollTo().performClick()
        compose.onNodeWithText("Anular Nota de Venta").assertExists()
        compose.onNodeWithText("Anulación de documentos").assertDoesNotExist()
        compose.onNodeWithText("Cancelar").performClick()

        // At index 0 is the split note, whose options lead to the group sheet.
        compose.onAllNodes(hasText("Opciones") and hasClickAction())[0].performScrollTo().performClick()
        compose.onNodeWithText("Anulación de documentos").performClick()
        waitForText("Anular nota de venta")
        compose.onNodeWithText("Anular nota de venta").performClick()
        compose.onNodeWithText("Motivo").performTextInput("Pago duplicado")
        compose.onNode(hasText("Anular") and hasClickAction()).performClick()
        compose.waitUntil(15_000) { Store.find("sale_notes", splitId)!!.get("state_type_id").asString == "11" }
        assertEquals("Pago duplicado", Store.find("sale_notes", splitId)!!.get("void_reason").asString)
    }
}
