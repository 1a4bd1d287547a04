package com.talsadex.talsadex_food.payment

import androidx.activity.ComponentActivity
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.talsadex.stubs.Store
import com.talsadex.talsadex_food.RegisterActivities
import com.talsadex.talsadex_food.StandInBackend
import com.talsadex.talsadex_food.TestSupport
import com.talsadex.talsadex_food.models.api.Foods
import com.talsadex.talsadex_food.ui.cash.payment.PaymentScreen
import com.talsadex.talsadex_food.ui.components.floating.floatingMessage.FloatingMessageProvider
import com.talsadex.talsadex_food.util.sharedPreferences.GetAppPreferences
import com.talsadex.talsadex_food.viewModel.CashViewModel
import com.talsadex.talsadex_food.viewModel.ConfigurationViewModel
import com.talsadex.talsadex_food.viewModel.PosTablesViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper

/** Job 7: charging a table's order in one payment, behind the licence check with a saved session. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1800dp")
class PaymentScreenTest {
    private val backend = StandInBackend()
    private val compose = createComposeRule()
    /**
     * Registers the activity first, starts the backend around the compose rule, and leaves it
     * running until compose finishes.
     */
    @get:Rule val rules: RuleChain = RuleChain.outerRule(RegisterActivities(ComponentActivity::class.java))
        .around(backend).around(compose)

    /** Waits for [condition], running what the stand-in's answers posted to the main looper. */
    private fun waitFor(condition: () -> Boolean) = compose.waitUntil(20_000) {
        ShadowLooper.idleMainLooper()
        condition()
    }

    /**
     * Matches only the whole text. The substring match is left to the few lookups that ask for it.
     */
    private fun waitForText(text: String) = waitFor { compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() }

    /** A dish of the cart, as the cash screen's food list hands it over. */
    private val ceviche: Foods = Gson().fromJson(
        """{"id":1,"description":"Ceviche","price":25.0,"weight":"0","code":"C001","image":"","stock":"10","active":1,
           "currency_type_id":"PEN","currency":"S/","select":false,"category":{"id":1,"name":"Entradas"},
           "item":{"id":1,"description":"Ceviche","sale_affectation_igv_type_id":"10","amount_plastic_bag_taxes":"0.10",
           "stock":"10","category":{"id":1,"name":"Entradas"},"currency_type_id":"PEN","unit_type_id":"NIU"}}""",
        Foods::class.java
    )

    /**
     * Set by the screen's onNavigateToCash callback. Waiting for it is how the tests know the
     * payment flow has finished.
     */
    private var backToCash = false

    /** Opens the payment screen for order 7 of table 2 with [cash]'s cart, once its series and customer are shown. */
    private fun openPaymentOfTable2(cash: CashViewModel) {
        // The payment screen sits behind the licence check, which needs a saved session and its
        // token.
        TestSupport.saveSession()
        // Table 2 holds order 7, as the cash screen leaves it after sending the order.
        Store.insert("orders", JsonObject().apply {
            addProperty("id", 7); addProperty("table_id", 2); addProperty("status", "pending")
        })
        // Sets table 2's status to 2. After charging, the test expects 1.
        Store.find("tables", 2)!!.addProperty("status_table_id", 2)
        // The cash screen loads the establishment (the documents it issues) before handing over.
        val posTables = PosTablesViewModel().apply { recordsPosTables(GetAppPreferences.getSavedToken(TestSupport.app)!!, backend.fqdn) }
        compose.setContent {
            FloatingMessageProvider {
                // isEditing true with orderId "7" makes the screen charge the existing order
                // rather than start a new one.
                PaymentScreen(
                    posTablesViewModel = posTables, cashViewModel = cash, orderId = "7", isEditing = true,
                    cashId = "1", isVariation = false, customerVariations = null, variationRequest = null,
                    configurationsViewModel = ConfigurationViewModel(),
                    onNavigateToCash = { backToCash = true }, onTableIdCleared = {}
                )
            }
        }
        // The sale-note series with its next number, and the generic customer preselected.
        waitForText("NV01-1")
        waitForText("99999999 - Clientes - Varios")
    }

    @Test
    fun chargesATableOrderWithASaleNoteAndFreesTheTable() {
        // Two ceviches at 25.00 make 50.00. The same dish added twice must reach the note as one
        // item.
        val cash = CashViewModel().apply { addProduct(ceviche); addProduct(ceviche) }
        openPaymentOfTable2(cash)
        compose.onNodeWithText("Pagar").performScrollTo().performClick()
        // Choosing not to print finishes the charge without needing a printer.
        compose.onNodeWithText("Sin imprimir").performClick()
        waitFor { backToCash }

        val note = Store.rows("sale_notes").single()
        assertEquals("NV01-1", note.get("number_full").asString)
        assertEquals(50.0, note.get("total").asDouble, 1e-9)
        // The two additions of the same dish are stored as a single item.
        assertEquals(1, note.getAsJsonArray("items").size())
        // The preselected generic customer is stored as customer 1. The payment is the method that
        // is selected first, "01".
        assertEquals(1, note.get("customer_id").asInt)
        assertEquals("01", note.getAsJsonArray("boxes")[0].asJsonObject.get("method_payment_id").asString)
        // The order is marked paid in a later request, so the test waits for it rather than
        // reading it at once.
        waitFor { Store.find("orders", 7)!!.get("status").asString == "paid" }
        assertEquals(note.get("id").asInt, Store.find("orders", 7)!!.get("sale_note_id").asInt)
        // Charging frees the table, setting its status back to 1, and empties the cash cart.
        assertEquals(1, Store.find("tables", 2)!!.get("status_table_id").asInt)
        assertTrue(cash.localOrden.isEmpty())
    }

    @Test
    fun sendsTheSaleNoteByWhatsappToANineDigitPhone() {
        // One ceviche, so the message has to state 25.00.
        openPaymentOfTable2(CashViewModel().apply { addProduct(ceviche) })
        // Any text already in the WhatsApp field is replaced by the nine-digit phone number.
        compose.onNode(hasSetTextAction() and hasText("WhatsApp")).performScrollTo().performTextReplacement("987654321")
        compose.onNodeWithText("Pagar").performScrollTo().performClick()
        compose.onNodeWithText("Sin imprimir").performClick()
        // The message row is created after the note, so the test waits for it before reading both
        // rows.
        waitFor { Store.rows("whatsapp_messages").isNotEmpty() }

        val note = Store.rows("sale_notes").single()
        val message = Store.rows("whatsapp_messages").single()
        assertEquals(note.get("id").asInt, message.get("document_id").asInt)
        assertEquals("80", message.get("document_type_id").asString)
        assertEquals("987654321", message.get("customer_telephone").asString)
        // The text must name the note's number together with its total.
        assertTrue(message.get("mensaje").asString.contains("NV01-1 por 25.00"))
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-land")
    fun tabletIssuesAnInvoiceToASearchedCustomerPaidByYapeAndCash() {
        openPaymentOfTable2(CashViewModel().apply { addProduct(ceviche); addProduct(ceviche) })
        compose.onNodeWithText("Factura").performClick()
        // An invoice needs a customer with a RUC, so one is searched by name and its suggestion is
        // clicked.
        compose.onNode(hasSetTextAction() and hasText("Cliente RUC")).performTextInput("ANDINA")
        waitForText("20456789123 - COMERCIAL ANDINA S.A.C.")
        compose.onNode(hasClickAction() and hasText("20456789123 - COMERCIAL ANDINA S.A.C.")).performClick()

        // The method list names each method; 20.00 by Yape (the app's "03"), then the 30.00 left in cash.
        compose.onNode(hasClickAction() and hasText("Efectivo")).performClick()
        compose.onNode(hasClickAction() and hasText("Yape")).performClick()
        compose.onNode(hasSetTextAction() and hasText("Monto a Pagar")).performTextReplacement("20")
        compose.onNodeWithContentDescription("Agregar pago").performClick()
        // After a payment is added, the picker falls back to its hint, so it is reopened by the
        // hint text.
        compose.onNode(hasClickAction() and hasText("Toca para elegir", substring = true)).performClick()
        compose.onNode(hasClickAction() and hasText("Efectivo")).performClick()
        compose.onNode(hasSetTextAction() and hasText("Monto a Pagar")).performTextReplacement("30")
        compose.onNodeWithContentDescription("Agregar pago").performClick()
        // The header counts the payments added. The payments must be added in order, 20.00 and
        // then 30.00, which together cover the 50.00 total.
        waitForText("Pagos Agregados (2)")

        compose.onNodeWithText("Realizar Pago").performClick()
        compose.onNodeWithText("Sin imprimir").performClick()
        waitFor { backToCash }
        // An invoice is stored among the documents, not the sale notes.
        val invoice = Store.rows("documents").single()
        assertEquals("20456789123", invoice.getAsJsonObject("customer").get("number").asString)
        // The boxes keep the order in which the payments were added: Yape first, then cash.
        assertEquals(listOf("03", "01"), invoice.getAsJsonArray("boxes").map { it.asJsonObject.get("method_payment_id").asString })
    }
}
