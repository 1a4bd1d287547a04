package com.talsadex.talsadex_food.payment

import androidx.activity.ComponentActivity
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.talsadex.stubs.Store
import com.talsadex.talsadex_food.RegisterActivities
import com.talsadex.talsadex_food.StandInBackend
import com.talsadex.talsadex_food.TestSupport
import com.talsadex.talsadex_food.ui.cash.payment.PaymentScreen
import com.talsadex.talsadex_food.ui.components.floating.floatingMessage.FloatingMessageProvider
import com.talsadex.talsadex_food.viewModel.CashViewModel
import com.talsadex.talsadex_food.viewModel.ConfigurationViewModel
import com.talsadex.talsadex_food.viewModel.PosTablesViewModel
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper

/** Job 7: a new customer from the payment screen, its name and ubigeo found by its DNI. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1800dp")
class NewCustomerTest {
    private val backend = StandInBackend()
    /**
     * A plain compose rule, which hosts the content in the ComponentActivity that
     * RegisterActivities registers first in the chain.
     */
    private val compose = createComposeRule()
    @get:Rule val rules: RuleChain = RuleChain.outerRule(RegisterActivities(ComponentActivity::class.java))
        .around(backend).around(compose)

    /**
     * Matches the whole text, not a substring, and idles the main looper on each poll so backend
     * answers reach the UI. It gives up after 20 s.
     */
    private fun waitForText(text: String) = compose.waitUntil(20_000) {
        ShadowLooper.idleMainLooper()
        compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()
    }

    @Test
    fun addsACustomerLookedUpByDniAndSelectsIt() {
        TestSupport.saveSession()
        compose.setContent {
            FloatingMessageProvider {
                // orderId null and isEditing false open the screen for a new charge at cash "1",
                // with no order loaded.
                PaymentScreen(
                    posTablesViewModel = PosTablesViewModel(), cashViewModel = CashViewModel(), orderId = null,
                    isEditing = false, cashId = "1", isVariation = false, customerVariations = null,
                    variationRequest = null, configurationsViewModel = ConfigurationViewModel(),
                    onNavigateToCash = {}, onTableIdCleared = {}
                )
            }
        }
        // The generic customer is preselected before anything is typed.
        waitForText("99999999 - Clientes - Varios")
        compose.onNodeWithContentDescription("Añadir cliente").performClick()
        waitForText("Complete los datos del nuevo cliente")
        // The DNI field is labelled with the document type's code.
        compose.onNode(hasSetTextAction() and hasText("1")).performTextInput("41234567")
        // Both the name and the district only appear once the DNI lookup has answered and filled
        // the form.
        waitForText("ROSA MARÍA FLORES HUAMÁN")
        waitForText("MIRAFLORES")
        compose.onNode(hasText("Agregar Cliente") and hasClickAction()).performClick()
        // The new customer becomes the selected one, shown as number and name joined by " - ".
        waitForText("41234567 - ROSA MARÍA FLORES HUAMÁN")

        // The store can also hold seeded customers, so the new one is picked out by its number.
        val saved = Store.rows("customers").single { it.get("number").asString == "41234567" }
        assertEquals("ROSA MARÍA FLORES HUAMÁN", saved.get("name").asString)
        assertEquals("1", saved.get("identity_document_type_id").asString)
        assertEquals("CALLE LOS PINOS 120", saved.get("address").asString)
        // The three ubigeo ids nest: "1501" starts with "15", and "150122" starts with "1501".
        assertEquals(listOf("15", "1501", "150122"), listOf("department_id", "province_id", "district_id").map { saved.get(it).asString })
    }
}
