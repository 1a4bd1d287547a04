/*
 * Composes the cash box screens one at a time on a ComponentActivity, with a saved session and the
 * StubBackend, seeding Store directly. Closing checks the totals from counted bills and coins.
 * Opening checks the stored box, including the turn of the current hour. The history checks the
 * final balance and the report PDF, both in the cache and in Downloads. The tables test moves an
 * order, disables and enables a table, and checks the pick callback.
 */
package com.talsadex.talsadex_food.cash

import androidx.activity.ComponentActivity
import androidx.compose.ui.Modifier
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import com.google.gson.JsonObject
import com.talsadex.stubs.ShadowPdfRenderer
import com.talsadex.stubs.ShadowPdfRendererPage
import com.talsadex.stubs.Store
import com.talsadex.talsadex_food.RegisterActivities
import com.talsadex.talsadex_food.StandInBackend
import com.talsadex.talsadex_food.TestSupport
import com.talsadex.talsadex_food.ui.cash.attentionArea.AttentionArea
import com.talsadex.talsadex_food.ui.cash.boxes.CloseBoxScreen
import com.talsadex.talsadex_food.ui.cash.boxes.OpenCashScreen
import com.talsadex.talsadex_food.ui.components.floating.floatingMessage.LocalFloatingMessageState
import com.talsadex.talsadex_food.ui.components.floating.floatingMessage.rememberFloatingMessageState
import androidx.compose.runtime.CompositionLocalProvider
import com.talsadex.talsadex_food.ui.cash.record.RecordsScreen
import com.talsadex.talsadex_food.viewModel.OnlyCashViewModel
import com.talsadex.talsadex_food.viewModel.TableOrderViewModel
import com.talsadex.talsadex_food.viewModel.TableViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Jobs 3 (open the cash box, with the shift of the hour), 4 (close it), 5 (tables: pick, move an order, disable/enable) and 6 (cash history
 * with the final balance and the report PDF), composed behind the licence check with the session saved as login saves it.
 */
@RunWith(RobolectricTestRunner::class)
class CashScreensTest {
    private val backend = StandInBackend()
    private val compose = createAndroidComposeRule<ComponentActivity>()
    @get:Rule val rules: RuleChain = RuleChain.outerRule(RegisterActivities(ComponentActivity::class.java))
        .around(backend).around(compose)

    private fun waitForText(text: String) = compose.waitUntil(15_000) {
        compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()
    }

    /**
     * Inserts an open box and one sale note tied to it by cash_id, and returns the box id. With
     * beginning 100 and sales 50, the screens show sales of 50 and a final balance of 150.
     */
    private fun openBox(beginning: Double, sales: Double): Int {
        val box = Store.insert("cashes", JsonObject().apply {
            addProperty("user_id", 1); addProperty("beginning_balance", beginning); addProperty("state", true)
            addProperty("date_opening", "2026-12-18"); addProperty("time_opening", "08:00:00")
        })
        Store.insert("sale_notes", JsonObject().apply {
            addProperty("cash_id", box.get("id").asInt); addProperty("total", sales)
        })
        return box.get("id").asInt
    }

    @Test
    fun closingTheBoxShowsTheSalesTheCountedMoneyAndTheDifference() {
        TestSupport.saveSession()
        val id = openBox(beginning = 100.0, sales = 50.0)
        compose.setContent { CloseBoxScreen(Modifier, OnlyCashViewModel(), id, {}, {}) }

        // The sales total is the one sale note of 50.
        waitForText("Total ventas: S/ 50.00")
        // 2 bills in the field labelled S/ 20.
        compose.onNode(hasText("S/ 20") and hasSetTextAction()).performTextReplacement("2")
        // Counts keep digits only: "3x" is refused and the 2 stays.
        compose.onNode(hasText("S/ 20") and hasSetTextAction()).performTextReplacement("3x")
        // 3 coins of 0.50, so counted = 2 × 20 + 3 × 0.50 = 41.50, and the difference = 50 − 41.50
        // = 8.50.
        compose.onNode(hasText("S/ 0.50") and hasSetTextAction()).performTextReplacement("3")
        waitForText("Total contado: S/ 41.50")
        waitForText("Diferencia: S/ 8.50")

        compose.onNodeWithText("Cerrar caja").assertExists()
    }

    @Test
    fun openingTheBoxOpensItWithTheAmountAndTheShiftOfTheHour() {
        TestSupport.saveSession()
        compose.setContent {
            CompositionLocalProvider(LocalFloatingMessageState provides rememberFloatingMessageState()) {
                OpenCashScreen(Modifier, {}, {})
            }
        }
        waitForText("Responsable: Carla Caja")
        // The amount goes into the second text field by index. The field showing the Responsable
        // text gets the reference on the next line.
        compose.onAllNodes(hasSetTextAction())[1].performTextReplacement("150.50")
        compose.onNode(hasText("Responsable: Carla Caja", substring = true) and hasSetTextAction()).performTextReplacement("Cambio de turno")
        compose.onNodeWithText("Aceptar").performClick()
        // Waits until an open box exists, then reads the single row.
        compose.waitUntil(15_000) { Store.rows("cashes").any { it.get("state").asBoolean } }
        val box = Store.rows("cashes").single()
        assertEquals(150.5, box.get("beginning_balance").asDouble, 0.0)
        assertEquals("Cambio de turno", box.get("reference_number").asString)
        // data.json's turns: 1 Mañana (6-11 h), 2 Tarde (12-17 h), 3 Noche.
        val hour = java.util.Calendar.getInstance().get(java.util.Calendar.HOUR_OF_DAY)
        // At 9 h the expected turn is 1, at 14 h it is 2, at 20 h it is 3.
        assertEquals(if (hour in 6..11) 1 else if (hour in 12..17) 2 else 3, box.get("turn_id").asInt)
    }

    @Test
    @Config(shadows = [ShadowPdfRenderer::class, ShadowPdfRendererPage::class])
    fun cashHistoryListsTheBoxesAndShowsTheFinalBalance() {
        TestSupport.saveSession()
        val id = openBox(beginning = 100.0, sales = 50.0)
        compose.setContent { RecordsScreen(onClose = {}) }

        waitForText("CAJA-$id")
        compose.onNodeWithText("Ver").performClick()
        // 100 beginning + 50 sales = 150.00.
        waitForText("Saldo final: 150.00")

        // The ticket button opens the box's report PDF in the viewer.
        compose.onNodeWithContentDescription("Ticket").performClick()
        compose.waitUntil(15_000) { compose.onAllNodes(hasContentDescription("Ticket PDF")).fetchSemanticsNodes().isNotEmpty() }
        // The viewer's copy is a cache file named from ticket_pdf. single fails on zero or several
        // such files.
        val temp = TestSupport.app.cacheDir.listFiles()!!.single { it.name.startsWith("ticket_pdf") }
        // ISO_8859_1 maps every byte to one char, so the PDF's text can be searched without
        // decoding errors.
        val pdf = temp.readText(Charsets.ISO_8859_1)
        assertTrue(pdf.contains("CAJA-$id") && pdf.contains("Saldo final: 150.00"))

        // With the viewer's copy gone, "Guardar" downloads the report again into Downloads.
        temp.delete()
        compose.onNodeWithText("Guardar").performClick()
        val downloads = android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DOWNLOADS)
        // Polls public Downloads for a non-empty ticket_ file, because the download finishes after
        // the click returns.
        compose.waitUntil(15_000) { downloads.listFiles()?.any { it.name.startsWith("ticket_") && it.length() > 0 } == true }
        assertTrue(downloads.listFiles()!!.single { it.name.startsWith("ticket_") }.readText(Charsets.ISO_8859_1).contains("CAJA-$id"))
    }

    @Test
    @Config(qualifiers = "w900dp-h1400dp")
    fun tablesArePickedMovedDisabledAndEnabled() {
        TestSupport.saveSession()
        // An open order on table 1.
        Store.insert("orders", JsonObject().apply {
            addProperty("table_id", 1); addProperty("status", "open"); addProperty("user_id", 1)
            add("items", com.google.gson.JsonArray())
        })
        // Table 1 is marked as taken (state 2) to match its open order.
        Store.find("tables", 1)!!.addProperty("status_table_id", 2)
        // Filled by the pick callback with id, number and state, all as strings.
        var picked: Triple<String, String, String>? = null
        val tables = TableViewModel()
        val orders = TableOrderViewModel()
        compose.setContent {
            AttentionArea({}, { id, number, stateId -> picked = Triple(id, number, stateId) }, tables, orders)
        }
        waitForText("Mesa T1")

        // Move table 1's order to table 3.
        compose.onNodeWithText("Cambiar mesa").performClick()
        compose.onNodeWithText("Mesa 1").performClick()
        // "elegida" shows once table 1 is chosen as the order's source.
        waitForText("elegida")
        compose.onNodeWithText("Mesa 3").performClick()
        // The move is done when table 3 turns to state 2. Table 1 must then be back at state 1,
        // and the order on table 3.
        compose.waitUntil(15_000) { Store.find("tables", 3)!!.get("status_table_id").asInt == 2 }
        assertEquals(3, Store.rows("orders").single().get("table_id").asInt)
        assertEquals(1, Store.find("tables", 1)!!.get("status_table_id").asInt)
        // The reload after the move still shows every table of the cash.
        compose.waitUntil(15_000) {
            // Also waits until the order list knows table 3 and the tables have stopped loading,
            // so the next clicks hit a settled screen.
            compose.onAllNodesWithText("Mesa T1").fetchSemanticsNodes().isNotEmpty() &&
                orders.tableOrders.value!!.any { it.table_id == 3 } && tables.isLoading.value == false
        }

        // Disable the free table T1, then enable it again from its dialog.
        compose.onNodeWithText("Deshabilitar mesa").performClick()
        compose.onNodeWithText("Mesa T1").performClick()
        // Clicking T1 in disable mode changes table id 4, so T1 is that row.
        compose.waitUntil(15_000) { !Store.find("tables", 4)!!.get("enabled").asBoolean }
        waitForText("Deshabilitada")
        compose.onNodeWithText("Mesa T1").performClick()
        compose.onNodeWithText("Activar").performClick()
        compose.waitUntil(15_000) { Store.find("tables", 4)!!.get("enabled").asBoolean }
        // The reload after enabling draws every table again, T1 no longer disabled.
        compose.waitUntil(15_000) {
            compose.onAllNodesWithText("Mesa 3").fetchSemanticsNodes().isNotEmpty() &&
                tables.tables.value!!.single { it.id == 4 }.enabled && tables.isLoading.value == false
        }

        // Picking a table hands its id, number and state to the cash screen.
        compose.onAllNodesWithText("Mesa 3").onFirst().performClick()
        compose.waitUntil(5_000) { picked != null }
        // Table 3 hands over id 3, number 3 and state 2, since it now holds the moved order.
        assertEquals(Triple("3", "3", "2"), picked)

    }
}
