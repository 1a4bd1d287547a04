/*
 * Composes CashParent as the cash route inside a NavHost wrapped in a FloatingMessageProvider.
 * Each test first saves a session, runs against the StubBackend and seeds its Store. Tests click
 * through the screen, then read Store rows to prove what the app sent. The cases are a take-away
 * cart line with an observation, a table order sent to the kitchen and reloaded, a pre-bill print
 * job, a variation line, and an order cancelled with PIN and reason. Config qualifiers set the
 * screen size each test runs at.
 */
package com.talsadex.talsadex_food.cash

import androidx.activity.ComponentActivity
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.talsadex.stubs.Store
import com.talsadex.talsadex_food.RegisterActivities
import com.talsadex.talsadex_food.StandInBackend
import com.talsadex.talsadex_food.TestSupport
import com.talsadex.talsadex_food.ui.cash.CashParent
import com.talsadex.talsadex_food.ui.components.floating.floatingMessage.FloatingMessageProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper

/**
 * The cash screen as route `cash` composes it (CashParent), behind the licence check with the session
 * saved as login saves it: job 1 (the cart), job 2 (a table order sent to the kitchen, and the table's
 * order loading when the table is picked again) and the cancellation of an order with PIN and reason.
 */
@RunWith(RobolectricTestRunner::class)
class CashScreenTest {
    private val backend = StandInBackend()
    private val compose = createAndroidComposeRule<ComponentActivity>()
    @get:Rule val rules: RuleChain = RuleChain.outerRule(RegisterActivities(ComponentActivity::class.java))
        .around(backend).around(compose)

    /**
     * Idles the main looper on every poll, so posted work and callbacks run before the condition
     * is tested. Gives up after 20 s.
     */
    private fun waitFor(condition: () -> Boolean) = compose.waitUntil(20_000) {
        ShadowLooper.idleMainLooper()
        condition()
    }

    /**
     * Substring match, so a node whose text only contains the string also counts.
     */
    private fun has(text: String) = compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()

    private fun waitForText(text: String) = waitFor { has(text) }

    private fun startCash() {
        TestSupport.saveSession()
        compose.setContent {
            FloatingMessageProvider {
                val nav = rememberNavController()
                NavHost(nav, startDestination = "cash") {
                    // loginScreen is declared as an empty destination, so a navigation to it from
                    // CashParent has a route to land on.
                    composable("cash") { CashParent(nav) }
                    composable("loginScreen") {}
                }
            }
        }
    }

    /**
     * An open box with a beginning balance of 0. It returns the inserted row.
     */
    private fun openBox() = Store.insert("cashes", JsonObject().apply {
        addProperty("user_id", 1); addProperty("beginning_balance", 0.0); addProperty("state", true)
        addProperty("date_opening", "2026-12-18"); addProperty("time_opening", "08:00:00")
    })

    /** Goes to the tables with the "Mesa" action and picks table [number]. */
    private fun pickTable(number: String) {
        compose.onNodeWithText("Mesa").performClick()
        waitForText("Mesa T1")
        // More than one node can read "Mesa $number" exactly, so the first is clicked.
        compose.onAllNodesWithText("Mesa $number").onFirst().performClick()
        // The caller goes on only after Productos shows again.
        waitForText("Productos")
    }

    @Test
    @Config(qualifiers = "w400dp-h900dp")
    fun cartTakesFoodsOfACategoryWithQuantityTakeAwayAndObservation() {
        // Chicha morada costs 6.00 and 1.00 more to take away.
        Store.find("items", 5)!!.addProperty("delivery_cost", "1.00")
        // Observations are kept per product (configuration observer_item).
        Store.insert("observations", JsonObject().apply {
            addProperty("description", "Sin hielo"); addProperty("active", 1); addProperty("item_id", 5)
        })
        val gone = Store.insert("observations", JsonObject().apply {
            addProperty("description", "Con limón"); addProperty("active", 1); addProperty("item_id", 5)
        })
        startCash()
        waitForText("Venta Directa")

        compose.onNodeWithContentDescription("Carrito de compras").performClick()
        waitForText("Ceviche")
        compose.onNodeWithText("Bebidas").performClick()
        // Waits until drinks are shown and Ceviche is gone, so the category filter has been
        // applied before a food is clicked.
        waitFor { has("Chicha morada") && !has("Ceviche") }
        compose.onNodeWithText("Chicha morada").performClick()
        compose.onNodeWithContentDescription("Cerrar").performClick()

        compose.onNodeWithContentDescription("Más").performClick()
        // The first toggleable on screen is taken as the line's take-away switch.
        compose.onAllNodes(isToggleable()).onFirst().performClick()
        // Quantity 2 after Más, each at 6.00 + 1.00 take-away = 7.0.
        waitForText("2 x S/ 7.0")

        compose.onNodeWithContentDescription("Observación").performClick()
        waitForText("Sin hielo")
        // Sin cebolla must not appear among this product's observations.
        assertFalse(has("Sin cebolla"))
        // An observation another device has already removed cannot be deleted: the dialog says so.
        Store.remove("observations", gone.get("id").asInt)
        // Long-press opens the delete option on the observation that was just removed from Store.
        compose.onNodeWithText("Con limón").performTouchInput { longClick() }
        compose.onNodeWithText("Eliminar").performClick()
        waitForText("No se pudo eliminar la observación")
        // Several Cancelar nodes can be on screen; the last one is clicked.
        compose.onAllNodesWithText("Cancelar").onLast().performClick()
        compose.onNodeWithText("Sin hielo").performClick()
        compose.onNodeWithText("Guardar").performClick()
        waitForText("Obs: Sin hielo")
        // 2 × 7.00 = 14.00 for the line.
        waitForText("S/ 14.00")
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-land")
    fun tableOrderGoesToTheKitchenAndLoadsWhenTheTableIsPickedAgain() {
        openBox()
        startCash()
        waitForText("Lomo saltado")
        pickTable("2")
        // A free table starts a new order. Lomo saltado is then awaited again before it is
        // clicked.
        waitForText("Creando orden")
        waitForText("Lomo saltado")

        compose.onNodeWithText("Lomo saltado").performClick()
        waitForText("Enviar")
        compose.onNodeWithText("Enviar").performClick()
        // The order reaches Store asynchronously, so the test polls before reading its single row.
        waitFor { Store.rows("orders").isNotEmpty() }
        val order = Store.rows("orders").single()
        assertEquals(2, order.get("table_id").asInt)
        // Food 3 is Lomo saltado.
        assertEquals(3, order.getAsJsonArray("items")[0].asJsonObject.get("food_id").asInt)
        // Table 2's state turns to 2 once it holds an order; a cancelled order sets it back to 1
        // in the last test.
        assertEquals(2, Store.find("tables", 2)!!.get("status_table_id").asInt)

        waitForText("Venta Directa")
        pickTable("2")
        // Picking table 2 again loads its saved order, shown by the id Store gave it.
        waitForText("Orden #${order.get("id").asInt}")
        // 32.00 is one Lomo saltado.
        waitForText("S/ 32.00")

        // The pre-bill of the table's order is printed by the server.
        compose.onNodeWithText("Precuenta").performClick()
        // The server records the pre-bill as a print job in Store. single below also requires it
        // to be the only job, tied to this order's id.
        waitFor { Store.rows("print_jobs").any { it.get("kind").asString == "precuenta" } }
        assertEquals(order.get("id").asInt, Store.rows("print_jobs").single().get("orden_id").asInt)

        // A variation is named, priced and counted in its dialog; its cart line shows what was saved.
        val label = compose.onNodeWithText("Variación").fetchSemanticsNode().boundsInRoot
        val box = compose.onAllNodes(isToggleable()).fetchSemanticsNodes()
            .first { it.boundsInRoot.right <= label.left && it.boundsInRoot.center.y in label.top..label.bottom }
        // Matched by semantics id, the only thing that tells this node apart.
        compose.onNode(SemanticsMatcher("Variación box") { it.id == box.id }).performClick()
        compose.onNodeWithContentDescription("Editar variación").performClick()
        val fields = compose.onAllNodes(hasSetTextAction() and hasAnyAncestor(isDialog()))
        // The dialog's text fields are filled in order: name, price, quantity.
        listOf("Porción de yuca", "7.50", "3").forEachIndexed { i, text -> fields[i].performTextReplacement(text) }
        compose.onNode(hasText("Guardar") and hasAnyAncestor(isDialog())).performClick()
        waitForText("Porción de yuca")
        // Quantity 3 at 7.50 shows as "3 x S/ 7.5".
        waitForText("3 x S/ 7.5")
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-land")
    fun orderIsCancelledWithTheCashiersPinAndAReason() {
        openBox()
        // An open order on table 2 with food 3 once at 32. The table is set to state 2 below to
        // match it.
        val order = Store.insert("orders", JsonObject().apply {
            addProperty("table_id", 2); addProperty("status", "open"); addProperty("user_id", 1)
            add("items", JsonArray().apply {
                add(JsonObject().apply {
                    addProperty("id", 1); addProperty("food_id", 3); addProperty("quantity", 1.0); addProperty("price", 32.0)
                })
            })
        })
        Store.find("tables", 2)!!.addProperty("status_table_id", 2)
        startCash()
        waitForText("Lomo saltado")
        pickTable("2")
        waitForText("Orden #${order.get("id").asInt}")

        compose.onNodeWithText("Cancelar").performClick()
        compose.onNode(hasSetTextAction() and hasText("Motivo de la eliminación")).performTextInput("Cliente se retiró")
        // Types the PIN 1234 on the keypad, the default PIN saveSession stores for its user.
        listOf("1", "2", "3", "4").forEach { compose.onNodeWithText(it).performClick() }
        // The confirm key is the one right of "0".
        val zero = compose.onNodeWithText("0").fetchSemanticsNode().boundsInRoot
        // A clickable node with the same top as "0" that starts right of it.
        val confirm: SemanticsNode = compose.onAllNodes(hasClickAction()).fetchSemanticsNodes()
            .first { it.boundsInRoot.top == zero.top && it.boundsInRoot.left > zero.right }
        compose.onNode(SemanticsMatcher("confirm key") { it.id == confirm.id }).performClick()

        // Polls the inserted order object itself until its status reads cancelled.
        waitFor { order.get("status").asString == "cancelled" }
        assertEquals("Cliente se retiró", order.get("reason").asString)
        // Table 2 goes back to state 1 once its order is cancelled.
        assertEquals(1, Store.find("tables", 2)!!.get("status_table_id").asInt)
    }
}
