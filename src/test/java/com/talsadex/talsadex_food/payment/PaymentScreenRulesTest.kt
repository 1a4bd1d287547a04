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
import androidx.compose.ui.test.performTextReplacement
import com.google.gson.Gson
import com.talsadex.stubs.Store
import com.talsadex.talsadex_food.RegisterActivities
import com.talsadex.talsadex_food.StandInBackend
import com.talsadex.talsadex_food.TestSupport
import com.talsadex.talsadex_food.models.api.Foods
import com.talsadex.talsadex_food.ui.cash.payment.PaymentScreen
import com.talsadex.talsadex_food.ui.components.floating.floatingMessage.FloatingMessageProvider
import com.talsadex.talsadex_food.viewModel.CashViewModel
import com.talsadex.talsadex_food.viewModel.ConfigurationViewModel
import com.talsadex.talsadex_food.util.sharedPreferences.GetAppPreferences
import com.talsadex.talsadex_food.viewModel.PosTablesViewModel
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper

/**
 * The payment screen's rules: the series follows the document type, an invoice drops a customer
 * without RUC, a payment leaves what remains, and a card surcharge in percent or soles.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1800dp")
class PaymentScreenRulesTest {
    private val backend = StandInBackend()
    private val compose = createComposeRule()
    @get:Rule val rules: RuleChain = RuleChain.outerRule(RegisterActivities(ComponentActivity::class.java))
        .around(backend).around(compose)

    private fun waitFor(condition: () -> Boolean) = compose.waitUntil(20_000) {
        ShadowLooper.idleMainLooper()
        condition()
    }

    private fun shown(text: String) = compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()
    private fun waitForText(text: String) = waitFor { shown(text) }

    private val ceviche: Foods = Gson().fromJson(
        """{"id":1,"description":"Ceviche","price":25.0,"item":{"id":1,"description":"Ceviche",
           "sale_affectation_igv_type_id":"10","stock":"10","category":{"id":1,"name":"Entradas"},
           "currency_type_id":"PEN","unit_type_id":"NIU"}}""",
        Foods::class.java
    )

    /** Opens the method picker, whose header shows [shown] (the method picked, or the hint), and picks [description]. */
    private fun pickMethod(description: String, shown: String = "Toca para elegir") {
        compose.onNode(hasText("Medios de Pago")).performScrollTo()
        compose.onNode(hasClickAction() and hasText(shown, substring = true)).performClick()
        compose.onNode(hasClickAction() and hasText(description)).performClick()
    }

    /** Two ceviches (50.00) charged with card surcharges allowed (credit mode, Izipay). */
    private fun showPaymentOfTwoCeviches() {
        TestSupport.saveSession()
        Store.obj("configurations").apply { addProperty("credit_mode", true); addProperty("izipay", true) }
        val cash = CashViewModel().apply { addProduct(ceviche); addProduct(ceviche) }
        // The cash screen loads the establishment (the documents it issues) before handing over.
        val posTables = PosTablesViewModel().apply { recordsPosTables(GetAppPreferences.getSavedToken(TestSupport.app)!!, backend.fqdn) }
        compose.setContent {
            FloatingMessageProvider {
                PaymentScreen(
                    posTablesViewModel = posTables, cashViewModel = cash, orderId = "7", isEditing = true,
                    cashId = "1", isVariation = false, customerVariations = null, variationRequest = null,
                    configurationsViewModel = ConfigurationViewModel(),
                    onNavigateToCash = {}, onTableIdCleared = {}
                )
            }
        }
        waitForText("NV01-1")
    }

    @Test
    fun aSurchargeOfHalfACentIsPaidByTheRoundedAmount() {
        showPaymentOfTwoCeviches()
        waitForText("Efectivo")
        pickMethod("TARJETA: IZYPAY", shown = "Efectivo")
        waitForText("S/ 52.50")
        // 1.25 % of 50.00 is 0.625: the total 50.625 is paid by the 50.63 shown
        compose.onNode(hasSetTextAction() and hasText("Cargo (%)")).performTextReplacement("1.25")
        waitForText("S/ 50.63")
        compose.onNode(hasSetTextAction() and hasText("Monto")).performTextReplacement("50.63")
        compose.onNodeWithContentDescription("Agregar pago").performClick()
        waitForText("S/ 0.00")
    }

    @Test
    fun seriesCustomerRemainingAndSurchargeFollowTheChoices() {
        showPaymentOfTwoCeviches()
        waitForText("99999999 - Clientes - Varios")
        // An invoice takes the F series and drops the generic customer, who has no RUC.
        compose.onNodeWithText("Factura").performScrollTo().performClick()
        waitForText("F001-1")
        waitFor { !shown("99999999 - Clientes - Varios") }
        compose.onNodeWithText("Boleta").performScrollTo().performClick()
        waitForText("B001-1")

        // 20.00 paid in cash (the method offered first) leaves 30.00, which the amount field then offers.
        compose.onNode(hasSetTextAction() and hasText("Monto")).performTextReplacement("20")
        compose.onNodeWithContentDescription("Agregar pago").performClick()
        waitForText("S/ 30.00")
        waitFor { shown("30.00") }

        // A card in credit mode adds 5 % (2.50 on 50.00); in soles the same charge reads 2.50.
        pickMethod("TARJETA: IZYPAY")
        waitForText("5.00")
        waitForText("S/ 52.50")
        waitForText("S/ 32.50")
        compose.onNode(hasClickAction() and hasText("S/") and !hasSetTextAction()).performClick()
        waitForText("2.50")
        assertTrue(shown("Cargo (S/)"))
        waitForText("S/ 52.50")

        // Adding the card payment resets the picker but keeps its surcharge in the total.
        compose.onNodeWithContentDescription("Agregar pago").performClick()
        compose.waitForIdle()
        waitForText("S/ 0.00")
        assertTrue(shown("S/ 52.50"))
    }
}
