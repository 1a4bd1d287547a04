package com.talsadex.talsadex_food.docs

import androidx.activity.ComponentActivity
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.google.gson.Gson
import com.talsadex.stubs.CashRoutes
import com.talsadex.stubs.Store
import com.talsadex.talsadex_food.RegisterActivities
import com.talsadex.talsadex_food.StandInBackend
import com.talsadex.talsadex_food.TestSupport
import com.talsadex.talsadex_food.models.api.Foods
import com.talsadex.talsadex_food.models.api.LocalOrden
import com.talsadex.talsadex_food.ui.cash.paymentQotation.QuotationForm
import com.talsadex.talsadex_food.ui.components.floating.floatingMessage.LocalFloatingMessageState
import com.talsadex.talsadex_food.ui.components.floating.floatingMessage.rememberFloatingMessageState
import com.talsadex.talsadex_food.ui.qotations.QotationsScreen
import com.talsadex.talsadex_food.viewModel.ShopViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper

/** Job 8, quotations: the list shows a saved quotation; the form saves the cart as a quotation. */
@RunWith(RobolectricTestRunner::class)
class QuotationsListTest {
    private val backend = StandInBackend()
    private val compose = createAndroidComposeRule<ComponentActivity>()
    /**
     * RuleChain runs outer rules first, so the activity is registered before the compose rule
     * launches it and the backend is up around the whole compose run.
     */
    @get:Rule val rules: RuleChain = RuleChain.outerRule(RegisterActivities(ComponentActivity::class.java))
        .around(backend).around(compose)

    /**
     * Polls for up to 15 s for any node whose text contains the given text; a partial match is
     * enough.
     */
    private fun waitForText(text: String) = compose.waitUntil(15_000) {
        // Runs the tasks queued on the main looper on every poll, so callbacks from the backend
        // get to update the screen.
        ShadowLooper.idleMainLooper()
        compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()
    }

    @Test
    fun savedQuotationIsListed() {
        TestSupport.saveSession()
        // Stores one quotation with series 0 for customer 3, which the list then has to fetch and
        // show.
        DocumentsListTest.issue("quotations", "QT", seriesId = 0, customerId = 3)
        compose.setContent {
            CompositionLocalProvider(LocalFloatingMessageState provides rememberFloatingMessageState()) {
                QotationsScreen(rememberNavController(), viewModel())
            }
        }
        // The first quotation gets the number COT-1.
        waitForText("COT-1")
        // The row has to show the name of the quotation's customer as well as its number.
        compose.onNodeWithText("COMERCIAL ANDINA S.A.C.").assertExists()
    }

    @Test
    @Config(qualifiers = "w800dp-h1280dp")
    fun formSavesTheCartWithEachLinesIgvAndLeavesTheBackStack() {
        TestSupport.saveSession()
        // Builds a cart line from the stored food row, parsed into Foods the same way the app's
        // food list gives it. Price and original_price both take the food's own price, so no
        // discount applies.
        fun line(foodId: Int, quantity: Double) = Gson().fromJson(CashRoutes.foodJson(Store.find("foods", foodId)!!), Foods::class.java)
            .let { LocalOrden(it, quantity, price = it.price.toString(), original_price = it.price.toString()) }
        // The cash screen hands its cart over through the activity's ShopViewModel.
        ViewModelProvider(compose.activity)[ShopViewModel::class.java].products = listOf(line(3, 2.0), line(5, 3.0))
        // Assigned inside setContent so the test can navigate and read the back stack from outside
        // the composition.
        lateinit var nav: NavHostController
        compose.setContent {
            nav = rememberNavController()
            CompositionLocalProvider(LocalFloatingMessageState provides rememberFloatingMessageState()) {
                // Starts on an empty "cashes" destination, so the form has a screen to return to
                // after saving.
                NavHost(nav, startDestination = "cashes") {
                    composable("cashes") {}
                    composable("paymentQotation") { QuotationForm(nav) }
                }
            }
        }
        // NavController calls must run on the main thread.
        compose.runOnUiThread { nav.navigate("paymentQotation") }
        // Types the RUC into the customer search field, which is found by its hint.
        compose.onNode(hasSetTextAction() and hasText("Buscar cliente")).performClick().performTextInput("20456789123")
        // The suggestion shows the number and name joined by " - ", once the backend lookup has
        // answered.
        waitForText("20456789123 - COMERCIAL ANDINA S.A.C.")
        compose.onNodeWithText("Cotizar").performClick()
        // Saving pops the form, so waiting for "cashes" to be the current destination is the sign
        // that the save finished.
        compose.waitUntil(15_000) { ShadowLooper.idleMainLooper(); nav.currentDestination?.route == "cashes" }

        // 2 × 32.00 + 3 × 6.00 = 82.00 with IGV inside: taxed 69.49 (the value), IGV 12.51.
        val quotation = Store.rows("quotations").single()
        // Tolerance 0.005 accepts values that were rounded to two decimals. 82.00 / 1.18 =
        // 69.4915, which is stored as 69.49, and 82.00 − 69.49 = 12.51.
        assertEquals(82.0, quotation.get("total").asDouble, 0.005)
        assertEquals(69.49, quotation.get("total_taxed").asDouble, 0.005)
        assertEquals(12.51, quotation.get("total_igv").asDouble, 0.005)
        // total_value has to equal the taxed base, because every line is taxed.
        assertEquals(69.49, quotation.get("total_value").asDouble, 0.005)
        // The form must not stay under "cashes", so Back cannot return to a form that was already
        // saved.
        assertTrue(nav.currentBackStack.value.none { it.destination.route == "paymentQotation" })
    }
}
