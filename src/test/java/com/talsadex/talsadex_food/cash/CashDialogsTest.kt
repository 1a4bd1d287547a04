/*
 * Composes two cash dialogs directly on a ComponentActivity against the StubBackend, with a saved
 * session and an open box inserted into Store. IncomesExpensesCash is driven through three steps:
 * adding an income, adding an expense picked from an item search, and deleting that expense. Each
 * step is checked both on screen and in the cash_movements rows. ViewOrdenDialog lists an open
 * order of the box, sends it to reprint, which the app confirms with a toast, and shows the
 * order's items.
 */
package com.talsadex.talsadex_food.cash

import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Modifier
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.click
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.talsadex.stubs.Store
import com.talsadex.talsadex_food.RegisterActivities
import com.talsadex.talsadex_food.StandInBackend
import com.talsadex.talsadex_food.TestSupport
import com.talsadex.talsadex_food.ui.components.dialogs.IncomesExpensesCash
import com.talsadex.talsadex_food.ui.components.dialogs.ViewOrdenDialog
import com.talsadex.talsadex_food.ui.components.floating.floatingMessage.LocalFloatingMessageState
import com.talsadex.talsadex_food.ui.components.floating.floatingMessage.rememberFloatingMessageState
import com.talsadex.talsadex_food.viewModel.ordenPending.OrdensPendingViewModel
import com.talsadex.talsadex_food.viewModel.ordenPending.RePrinterOrdenPendingViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/**
 * Jobs 7 (incomes and expenses of the box) and 9 (pending orders and their reprint), composed
 * behind the licence check with the session saved as login saves it.
 */
@RunWith(RobolectricTestRunner::class)
class CashDialogsTest {
    private val backend = StandInBackend()
    private val compose = createAndroidComposeRule<ComponentActivity>()
    /**
     * RegisterActivities runs first, so ComponentActivity is known to the PackageManager before
     * the compose rule launches it. The backend then starts before composition and stops after it.
     */
    @get:Rule val rules: RuleChain = RuleChain.outerRule(RegisterActivities(ComponentActivity::class.java))
        .around(backend).around(compose)

    private fun waitForText(text: String) = compose.waitUntil(15_000) {
        compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()
    }

    /**
     * Inserts an open box (state true) with a beginning balance of 100. It returns the id Store
     * assigned, which both dialogs take as their cash id.
     */
    private fun openBox(): Int = Store.insert("cashes", JsonObject().apply {
        addProperty("user_id", 1); addProperty("beginning_balance", 100.0); addProperty("state", true)
        addProperty("date_opening", "2026-12-18"); addProperty("time_opening", "08:00:00")
    }).get("id").asInt

    @Test
    fun incomesAndExpensesAreAddedListedAndDeleted() {
        TestSupport.saveSession()
        val cashId = openBox()
        // An item detail for the expense concept search to find when "gas" is typed below.
        Store.insert("items_detail", JsonObject().apply {
            addProperty("detail", "Gas de cocina"); addProperty("unit_id", "ZZ"); addProperty("medida", "ZZ")
        })
        compose.setContent {
            // The dialog is composed inside its own floating message state, because no screen
            // around it provides one here.
            CompositionLocalProvider(LocalFloatingMessageState provides rememberFloatingMessageState()) {
                IncomesExpensesCash(Modifier.fillMaxWidth(0.9f), cashId, 0.9f) {}
            }
        }
        waitForText("Sin ingresos")
        compose.onNodeWithText("Agregar Ingreso").performClick()
        // Requiring both the label text and a set-text action picks the input field, not a node
        // that only shows the label.
        compose.onNode(hasText("Descripción", substring = true) and hasSetTextAction()).performTextInput("Fondo de cambio")
        compose.onNode(hasText("Monto", substring = true) and hasSetTextAction()).performTextInput("50")
        // a second tap while the first save is on its way records nothing more
        compose.onNodeWithText("Confirmar").performTouchInput { click(); click() }
        waitForText("S/ 50.00")
        // single() throws on zero rows or on two, so this also proves exactly one income row
        // exists.
        assertTrue(Store.rows("cash_movements").single().get("incomes").asBoolean)

        compose.onNodeWithText("Gastos").performClick()
        waitForText("Sin gastos")

        compose.onNodeWithText("Agregar Gasto").performClick()
        compose.onNode(hasText("Concepto", substring = true) and hasSetTextAction()).performTextInput("gas")
        waitForText("Gas de cocina")
        compose.onNodeWithText("Gas de cocina").performClick()
        // Replacement clears whatever the field already holds, so the total ends up exactly 30.
        compose.onNode(hasText("Total", substring = true) and hasSetTextAction()).performTextReplacement("30")
        compose.onNodeWithText("Confirmar").performTouchInput { click(); click() }

        waitForText("S/ 30.00")
        // The expense is the row whose incomes flag is false. single throws if the double tap
        // saved two.
        val saved = Store.rows("cash_movements").single { !it.get("incomes").asBoolean }
        assertEquals(cashId, saved.get("cash_id").asInt)
        compose.onNodeWithText("Gas de cocina", substring = true).assertExists()

        // onNode needs exactly one match, so the expense list must show a single Eliminar icon.
        compose.onNode(hasContentDescription("Eliminar")).performClick()
        compose.onNodeWithText("Aceptar").performClick()
        waitForText("Sin gastos")
        // Only the income row remains after the delete.
        assertEquals(1, Store.rows("cash_movements").size)
    }

    @Test
    fun pendingOrdersOfTheBoxAreListedAndReprinted() {
        TestSupport.saveSession()
        val cashId = openBox()
        // One item, food 1, with quantity 2 at 25. The view step later expects food 1 named
        // Ceviche and the quantity shown as 2.00.
        val order = Store.insert("orders", JsonObject().apply {
            addProperty("table_id", 2); addProperty("status", "open"); addProperty("user_id", 2)
            add("items", JsonArray().apply {
                add(JsonObject().apply {
                    addProperty("id", 1); addProperty("food_id", 1); addProperty("quantity", 2.0); addProperty("price", 25.0)
                })
            })
        })
        compose.setContent {
            ViewOrdenDialog({}, Modifier.fillMaxWidth(0.9f), OrdensPendingViewModel(), RePrinterOrdenPendingViewModel(), cashId)
        }
        waitForText("Pendiente")
        // The order number shown is the id Store assigned at insert.
        compose.onNodeWithText(order.get("id").asString).assertExists()

        compose.onNode(hasContentDescription("Reimprimir")).performClick()
        // Idles the main looper on each poll, so the toast posted after the reprint reply gets
        // shown.
        compose.waitUntil(15_000) { shadowOf(Looper.getMainLooper()).idle(); ShadowToast.getTextOfLatestToast() != null }
        assertEquals("Enviado a imprimir", ShadowToast.getTextOfLatestToast())

        compose.onNode(hasContentDescription("Ver")).performClick()
        waitForText("Ceviche")
        // Quantity 2.0 is shown with two decimals.
        compose.onNodeWithText("2.00").assertExists()
    }
}
