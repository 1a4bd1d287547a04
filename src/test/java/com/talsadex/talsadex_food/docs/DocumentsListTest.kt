package com.talsadex.talsadex_food.docs

import androidx.activity.ComponentActivity
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.compose.rememberNavController
import com.talsadex.stubs.Store
import com.talsadex.stubs.StubBackend
import com.talsadex.talsadex_food.RegisterActivities
import com.talsadex.talsadex_food.StandInBackend
import com.talsadex.talsadex_food.TestSupport
import com.talsadex.talsadex_food.ui.components.floating.floatingMessage.LocalFloatingMessageState
import com.talsadex.talsadex_food.ui.components.floating.floatingMessage.rememberFloatingMessageState
import com.talsadex.talsadex_food.ui.invoice.receiptsInvoices.InvoicesReceiptsScreen
import com.talsadex.talsadex_food.ui.invoice.saleNote.SalesNoteCardScreen
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.HttpURLConnection
import java.net.URL

/** Jobs 8: the electronic documents list and the sale notes list, behind the licence check. */
@RunWith(RobolectricTestRunner::class)
class DocumentsListTest {
    private val backend = StandInBackend()
    private val compose = createAndroidComposeRule<ComponentActivity>()
    @get:Rule val rules: RuleChain = RuleChain.outerRule(RegisterActivities(ComponentActivity::class.java))
        .around(backend).around(compose)

    /**
     * Polls for up to 15 seconds for any node whose text contains text; substring matching lets a
     * number match inside a longer label.
     */
    private fun waitForText(text: String) = compose.waitUntil(15_000) {
        compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()
    }

    @Test
    fun documentsListShowsIssuedDocumentsAndFiltersThem() {
        TestSupport.saveSession()
        // A type "01" document in series 1 and a type "03" one in series 2; the list shows them as
        // F001-1 and B001-1, each the first of its series.
        issue("documents", "01", seriesId = 1, customerId = 3)
        issue("documents", "03", seriesId = 2, customerId = 2)
        // Sets the state directly on the stored row; id 2 is the second document issued, so only
        // it matches the filter.
        Store.find("documents", 2)!!.addProperty("state_type_id", "05")
        compose.setContent {
            CompositionLocalProvider(LocalFloatingMessageState provides rememberFloatingMessageState()) {
                InvoicesReceiptsScreen(viewModel(), rememberNavController(), viewModel(), viewModel(), viewModel(), null)
            }
        }
        waitForText("F001-1")
        waitForText("B001-1")
        // The first document's customer must be shown by name.
        compose.onNodeWithText("COMERCIAL ANDINA S.A.C.").assertExists()

        // State filter "Aceptado" asks for state 05: only the receipt stays.
        compose.onNodeWithText("Todos").performClick()
        // Combining the text with hasClickAction picks the menu option, in case the same text also
        // appears on a node that cannot be clicked.
        compose.onNode(hasText("Aceptado") and hasClickAction()).performClick()
        compose.waitUntil(15_000) { compose.onAllNodes(hasText("F001-1")).fetchSemanticsNodes().isEmpty() }
        compose.onNodeWithText("B001-1").assertExists()
    }

    @Test
    fun saleNotesListSearchesByNumber() {
        TestSupport.saveSession()
        // Two sale notes in series 3, for customers 1 and 2, numbered NV01-1 and NV01-2 in issue
        // order.
        issue("sale-note", "80", seriesId = 3, customerId = 1)
        issue("sale-note", "80", seriesId = 3, customerId = 2)
        compose.setContent {
            CompositionLocalProvider(LocalFloatingMessageState provides rememberFloatingMessageState()) {
                SalesNoteCardScreen(viewModel(), rememberNavController(), viewModel(), viewModel(), viewModel(), viewModel(), null)
            }
        }
        waitForText("NV01-2")
        waitForText("NV01-1")
        // The typed text must leave only NV01-2, the note of customer 2.
        compose.onNodeWithText("Buscar comprobantes...").performTextInput("Juan")
        compose.waitUntil(15_000) { compose.onAllNodes(hasText("NV01-1")).fetchSemanticsNodes().isEmpty() }
        compose.onNodeWithText("NV01-2").assertExists()
    }

    companion object {
        /** Issues a sale note or document through the stand-in's charge routes, as the payment screen does. */
        fun issue(path: String, type: String, seriesId: Int, customerId: Int, extra: String = ""): Int {
            val body = """{"document_type_id":"$type","series_id":$seriesId,"customer_id":$customerId,
                "date_of_issue":"2026-12-18","time_of_issue":"12:30:00","currency_type_id":"PEN",
                "items":[{"item_id":1,"description":"Ceviche","quantity":2,"unit_price":25.0,"total":50.0,
                  "total_igv":7.63,"total_value":42.37,"affectation_igv_type_id":"10"}],
                "total":50.0,"total_igv":7.63,"total_taxed":42.37,"total_value":42.37$extra}"""
            val c = URL("${StubBackend.baseUrl}/api/$path").openConnection() as HttpURLConnection
            c.requestMethod = "POST"
            c.doOutput = true
            c.setRequestProperty("Content-Type", "application/json")
            c.setRequestProperty("Authorization", "Bearer tok-caja-0001")
            c.outputStream.use { it.write(body.toByteArray()) }
            // A status other than 200 fails the test, with the server's error body as the message,
            // or an empty one when there is none.
            assertEquals(c.errorStream?.readBytes()?.toString(Charsets.UTF_8) ?: "", 200, c.responseCode)
            // Relies on the newly issued row being the last row of its table.
            return Store.rows(when { type == "80" -> "sale_notes"; path == "quotations" -> "quotations"; else -> "documents" }).last().get("id").asInt
        }
    }
}
