package com.talsadex.talsadex_food.docs

import androidx.activity.ComponentActivity
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.compose.rememberNavController
import com.talsadex.talsadex_food.RegisterActivities
import com.talsadex.talsadex_food.StandInBackend
import com.talsadex.talsadex_food.TestSupport
import com.talsadex.talsadex_food.ui.components.floating.floatingMessage.LocalFloatingMessageState
import com.talsadex.talsadex_food.ui.components.floating.floatingMessage.rememberFloatingMessageState
import com.talsadex.talsadex_food.ui.qotations.QotationsScreen
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Job 8, quotations: the list shows a saved quotation. */
@RunWith(RobolectricTestRunner::class)
class QuotationsListTest {
    private val backend = StandInBackend()
    private val compose = createAndroidComposeRule<ComponentActivity>()
    @get:Rule val rules: RuleChain = RuleChain.outerRule(RegisterActivities(ComponentActivity::class.java))
        .around(backend).around(compose)

    private fun waitForText(text: String) = compose.waitUntil(15_000) {
        compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()
    }

    @Test
    fun savedQuotationIsListed() {
        TestSupport.saveSession()
        DocumentsListTest.issue("quotations", "QT", seriesId = 0, customerId = 3)
        compose.setContent {
            CompositionLocalProvider(LocalFloatingMessageState provides rememberFloatingMessageState()) {
                QotationsScreen(rememberNavController(), viewModel())
            }
        }
        waitForText("COT-1")
        compose.onNodeWithText("COMERCIAL ANDINA S.A.C.").assertExists()
    }
}
