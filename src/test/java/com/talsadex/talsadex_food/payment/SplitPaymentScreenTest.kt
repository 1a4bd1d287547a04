/*
 * Tests the split payment screen for order "7", built from three ceviches at 25.0 each. The first
 * test checks that lowering the account count in product mode returns that account's products to
 * the pool. The second confirms an equal split and checks the stored documents, the order status
 * and the table status. The rule chain registers ComponentActivity first, then starts
 * StandInBackend, then lets the compose rule launch the activity. Every wait idles Robolectric's
 * main looper, because the screen's work only advances when that looper runs.
 */
package com.talsadex.talsadex_food.payment

import androidx.activity.ComponentActivity
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.lifecycle.ViewModelProvider
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.talsadex.stubs.Store
import com.talsadex.talsadex_food.RegisterActivities
import com.talsadex.talsadex_food.StandInBackend
import com.talsadex.talsadex_food.TestSupport
import com.talsadex.talsadex_food.models.api.Foods
import com.talsadex.talsadex_food.ui.cash.splitPayment.SplitPaymentScreen
import com.talsadex.talsadex_food.ui.components.floating.floatingMessage.FloatingMessageProvider
import com.talsadex.talsadex_food.viewModel.CashViewModel
import com.talsadex.talsadex_food.viewModel.ConfigurationViewModel
import com.talsadex.talsadex_food.viewModel.SeriesViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper

/** Job 7: a table's order split equally into two accounts, each saved as its own receipt. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1800dp")
class SplitPaymentScreenTest {
    /**
     * Sits in the chain between activity registration and the compose rule, so it is running
     * before the screen first loads and stops only after the activity is gone.
     */
    private val backend = StandInBackend()
    private val compose = createAndroidComposeRule<ComponentActivity>()
    /**
     * RegisterActivities is outermost because createAndroidComposeRule can only launch
     * ComponentActivity once it is registered with the package manager.
     */
    @get:Rule val rules: RuleChain = RuleChain.outerRule(RegisterActivities(ComponentActivity::class.java))
        .around(backend).around(compose)

    /**
     * Robolectric does not run the main looper by itself during waitUntil, so each poll idles it
     * first; the wait gives up after 20 s with a timeout exception.
     */
    private fun waitFor(condition: () -> Boolean) = compose.waitUntil(20_000) {
        ShadowLooper.idleMainLooper()
        condition()
    }

    /**
     * Parsed from JSON shaped like the API response; the price of 25.0 makes three units 75.00,
     * which every expected amount below derives from.
     */
    private val ceviche: Foods = Gson().fromJson(
        """{"id":1,"description":"Ceviche","price":25.0,"weight":"0","code":"C001","image":"","stock":"10","active":1,
           "currency_type_id":"PEN","currency":"S/","select":false,"category":{"id":1,"name":"Entradas"},
           "item":{"id":1,"description":"Ceviche","sale_affectation_igv_type_id":"10","amount_plastic_bag_taxes":"0.10",
           "stock":"10","category":{"id":1,"name":"Entradas"},"currency_type_id":"PEN","unit_type_id":"NIU"}}""",
        Foods::class.java
    )

    /**
     * The ordenId "7" matches the order row that the second test inserts into Store; the
     * table-cleared callback is ignored here.
     */
    private fun showSplitOf(cash: CashViewModel, onNavigateToCash: () -> Unit = {}) = compose.setContent {
        FloatingMessageProvider {
            SplitPaymentScreen(
                cashViewModel = cash, configurationsViewModel = ConfigurationViewModel(), ordenId = "7", cashId = "1",
                onNavigateToCash = onNavigateToCash, onTableIdCleared = {}
            )
        }
    }

    /**
     * Matches by substring, so any label text around "Disponible: n" still counts.
     */
    private fun available(quantity: Int) = waitFor {
        compose.onAllNodes(hasText("Disponible: $quantity", substring = true)).fetchSemanticsNodes().isNotEmpty()
    }

    @Test
    fun loweringTheAccountCountInProductModeGivesTheRemovedAccountsProductsBack() {
        TestSupport.saveSession()
        showSplitOf(CashViewModel().apply { repeat(3) { addProduct(ceviche) } })
        // Waiting for two 37.50 amounts ensures the initial two-account equal split has rendered
        // before any click.
        waitFor { compose.onAllNodes(hasText("S/ 37.50")).fetchSemanticsNodes().size == 2 }
        // Raises the count to three accounts, so an account #3 exists to be removed later.
        compose.onNodeWithContentDescription("Aumentar cuentas").performClick()
        compose.onNodeWithContentDescription("Seleccionar productos por cuenta").performClick()
        // one ceviche goes to account #3, which is then removed: it must not keep (and later bill) it
        compose.onAllNodesWithContentDescription("Productos de cuenta")[2].performScrollTo().performClick()
        // One ceviche is assigned to account #3, leaving 2 of the 3 unassigned.
        compose.onNodeWithContentDescription("Seleccionar producto").performScrollTo().performClick()
        available(2)
        // Going back to two accounts removes #3, so its ceviche must count as available again: 3.
        compose.onNodeWithContentDescription("Disminuir cuentas").performScrollTo().performClick()
        available(3)
    }

    @Test
    fun splitsATableOrderEquallyIntoTwoReceipts() {
        TestSupport.saveSession()
        // Pending order 7 on table 2, the same id the screen is shown with.
        Store.insert("orders", JsonObject().apply {
            addProperty("id", 7); addProperty("table_id", 2); addProperty("status", "pending")
        })
        // The status is set to 2 so that the later check for 1 shows that payment changed it.
        Store.find("tables", 2)!!.addProperty("status_table_id", 2)
        val cash = CashViewModel().apply { repeat(3) { addProduct(ceviche) } }
        var backToCash = false
        showSplitOf(cash) { backToCash = true }
        // Two accounts share the 75.00 in tenths: 37.50 is not a tenth split, so 37.5 each.
        waitFor { compose.onAllNodes(hasText("S/ 37.50")).fetchSemanticsNodes().size == 2 }
        // Confirm is pressed only after the activity's SeriesViewModel holds series, because the
        // receipts below are numbered from series B001.
        val series = ViewModelProvider(compose.activity)[SeriesViewModel::class.java].series
        waitFor { !series.value.isNullOrEmpty() }
        compose.onNodeWithText("Confirmar").performClick()
        // Finishing without printing means no printer is involved.
        compose.onNodeWithText("Sin imprimir").performClick()
        // The navigate-back callback fires after confirmation, which is the signal that the flow
        // has finished.
        waitFor { backToCash }

        // Both accounts are receipts (BOLETA) of series B001 for the generic customer, one after the other.
        val receipts = Store.rows("documents").sortedBy { it.get("number").asInt }
        // Sorted by number, the two receipts must be consecutive in the same series: 1 then 2.
        assertEquals(listOf("B001-1", "B001-2"), receipts.map { it.get("number_full").asString })
        receipts.forEach { doc ->
            assertEquals(37.5, doc.get("total").asDouble, 1e-9)
            // 3 units split over 2 accounts gives 1.5 per receipt, and 1.5 × 25.0 = 37.5.
            assertEquals(1.5, doc.getAsJsonArray("items")[0].asJsonObject.get("quantity").asDouble, 1e-9)
            // The payment box carries the whole receipt total.
            assertEquals(37.5, doc.getAsJsonArray("boxes")[0].asJsonObject.get("amount").asDouble, 1e-9)
            assertEquals(7, doc.get("orden_id").asInt)
            assertTrue(doc.get("is_split_payment").asBoolean)
        }
        // The order is closed and its table freed.
        waitFor { Store.find("orders", 7)!!.get("status").asString == "paid" }
        assertEquals(1, Store.find("tables", 2)!!.get("status_table_id").asInt)
        // Paying the split also empties the view model's local order.
        assertTrue(cash.localOrden.isEmpty())
    }
}
