package com.talsadex.talsadex_food.cash

import android.os.Looper
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.talsadex.stubs.Store
import com.talsadex.talsadex_food.StandInBackend
import com.talsadex.talsadex_food.TestSupport
import com.talsadex.talsadex_food.interfaces.ApiService
import com.talsadex.talsadex_food.interfaces.DynamicRetrofit
import com.talsadex.talsadex_food.models.api.Foods
import com.talsadex.talsadex_food.models.api.OpenCashFormResult
import com.talsadex.talsadex_food.models.api.Record
import com.talsadex.talsadex_food.models.api.SendOrdenResult
import com.talsadex.talsadex_food.ui.components.BasePagingSource
import com.talsadex.talsadex_food.viewModel.CashViewModel
import com.talsadex.talsadex_food.viewModel.ChangeOrdenViewModel
import com.talsadex.talsadex_food.viewModel.DisabledTableViewModel
import com.talsadex.talsadex_food.viewModel.EnabledTableViewModel
import com.talsadex.talsadex_food.viewModel.cancelOrden.CancelOrdenViewModel
import com.talsadex.talsadex_food.viewModel.CloseCashFormViewModel
import com.talsadex.talsadex_food.viewModel.OpenCashFormViewModel
import com.talsadex.talsadex_food.viewModel.TableOrderViewModel
import kotlinx.coroutines.runBlocking
import androidx.paging.PagingSource
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Jobs 2 and 3 of the cash screen through its view models against the stand-in, behind the licence
 * check (session saved as login saves it): an order sent to the kitchen, the cash box opened; and the
 * end of the paged cash history.
 */
@RunWith(RobolectricTestRunner::class)
class CashStandInTest {
    /**
     * As a JUnit rule it wraps each test; its fqdn is the host handed to every
     * initializeApiService and to DynamicRetrofit.
     */
    @get:Rule val backend = StandInBackend()

    /**
     * Read again on each access, so it sees what saveSession wrote; a missing key gives the empty
     * default.
     */
    private val token get() = TestSupport.app.getSharedPreferences("app_prefs", 0).getString("token", "")!!

    /** Runs the main looper until [done] holds (the view models answer on the main thread). */
    private fun awaitMain(done: () -> Boolean) {
        // Fifteen-second deadline; the loop leaves early as soon as done() holds.
        val end = System.currentTimeMillis() + 15_000
        while (!done() && System.currentTimeMillis() < end) {
            // idle() runs the tasks posted to the main thread, where the callbacks land; the short
            // sleep gives the network threads time between passes.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        // Checked once more after the loop so a timeout fails here with "timed out" instead of at
        // a later !! on a null result.
        assertTrue("timed out", done())
    }

    /**
     * Builds a Foods by writing JSON from the stored food row and parsing it with Gson;
     * description and price come from the row, and delivery_cost is fixed at "0".
     */
    private fun food(id: Int) = Gson().fromJson(
        Store.find("foods", id)!!.let { f ->
            """{"id":$id,"description":"${f.get("description").asString}","price":${f.get("price").asString},"item":{"delivery_cost":"0"}}"""
        }, Foods::class.java
    )

    @Test
    fun orderSentToTheKitchenOccupiesItsTableAndShowsInItsOrders() {
        TestSupport.saveSession()
        val cash = CashViewModel().apply { initializeApiService(backend.fqdn) }
        // Food 1 is added twice and food 5 once; the asserts below expect two order lines, the
        // first with quantity 2, so the repeated add must become one line of quantity 2.
        cash.addProduct(food(1))
        cash.addProduct(food(1))
        cash.addProduct(food(5))

        var result: SendOrdenResult? = null
        var answers = 0
        cash.sendOrderCash(token, 2, null, "Juan", false, false) { result = it; answers++ }
        // a second tap while the first send is on its way sends nothing
        cash.sendOrderCash(token, 2, null, "Juan", false, false) { result = it; answers++ }
        awaitMain { result != null }
        // After the first answer the looper keeps running for one more second, so a late answer to
        // the second tap would still be counted before answers is checked.
        val settle = System.currentTimeMillis() + 1_000
        while (System.currentTimeMillis() < settle) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10) }
        assertEquals(1, answers)
        // One order row for table 2 shows the server received a single send.
        assertEquals(1, Store.where("orders", "table_id", 2).size)
        assertTrue(result!!.message, result!!.success)
        val order = Store.find("orders", result!!.id!!)!!
        assertEquals(2, order.get("table_id").asInt)
        assertEquals(2, order.getAsJsonArray("items").size())
        assertEquals(2.0, order.getAsJsonArray("items")[0].asJsonObject.get("quantity").asDouble, 0.0)
        // The send also sets the table's status_table_id to 2 on the server.
        assertEquals(2, Store.find("tables", 2)!!.get("status_table_id").asInt)

        // TableOrderViewModel reads the table orders back; the entry for table 2 must carry the
        // order id the send returned.
        val tableOrders = TableOrderViewModel()
        tableOrders.recordTableOrder(token, backend.fqdn)
        awaitMain { tableOrders.tableOrders.value.orEmpty().isNotEmpty() }
        assertEquals(result!!.id, tableOrders.tableOrders.value!!.single { it.table_id == 2 }.orden_id)
    }

    @Test
    fun tableAndOrderActionsFailWithoutACrashWhenTheServerIsUnreachable() {
        TestSupport.saveSession()
        // Binds a free port and closes it at once, so nothing listens at this address when the
        // four calls run.
        val down = java.net.ServerSocket(0).use { "localhost:${it.localPort}" }
        val results = mutableMapOf<String, Boolean>()
        ChangeOrdenViewModel().apply { initializeApiService(down) }.changeOrden(token, 1, 2) { results["move"] = it }
        DisabledTableViewModel().apply { initializeApiService(down) }.disableTable(token, 3) { results["disable"] = it }
        EnabledTableViewModel().apply { initializeApiService(down) }.enablledTable(token, 3) { results["enable"] = it }
        CancelOrdenViewModel().apply { initializeApiService(down) }.cancelOrden(token, 1, "1234", "error") { results["cancel"] = it }
        // All four callbacks must answer, and each with false; a crash on the main thread would
        // stop the map from filling.
        awaitMain { results.size == 4 }
        assertEquals(mapOf("move" to false, "disable" to false, "enable" to false, "cancel" to false), results)
    }

    @Test
    fun openingTheCashBoxGivesItsIdAndASecondOpenIsRefused() {
        TestSupport.saveSession()
        val form = OpenCashFormViewModel().apply { initializeApiService(backend.fqdn) }
        var first: OpenCashFormResult? = null
        // The balance is sent as the string "150.50" and must be stored as the number 150.5.
        form.openCash(token, "150.50", 1, 1, "") { first = it }
        awaitMain { first != null }
        assertTrue(first!!.success)
        val box = Store.find("cashes", first!!.cashId!!)!!
        assertEquals(150.5, box.get("beginning_balance").asDouble, 0.0)
        assertTrue(box.get("state").asBoolean)

        var second: OpenCashFormResult? = null
        // The box opened above is still open, with state true, so this second open must return
        // success false.
        form.openCash(token, "10", 1, 1, "") { second = it }
        awaitMain { second != null }
        assertFalse(second!!.success)
    }

    @Test
    fun closingTheBoxKeepsTheCountAndComputesTheFinalBalance() {
        TestSupport.saveSession()
        // Inserted straight into Store: an open box with a beginning balance of 100.
        val box = Store.insert("cashes", JsonObject().apply {
            addProperty("user_id", 1); addProperty("beginning_balance", 100.0); addProperty("state", true)
            addProperty("date_opening", "2026-12-18"); addProperty("time_opening", "08:00:00")
        })
        val id = box.get("id").asInt
        // A sale note of 50 on this box; the expected final balance of 150.0 is 50 above the
        // beginning 100.
        Store.insert("sale_notes", JsonObject().apply { addProperty("cash_id", id); addProperty("total", 50.0) })
        val form = CloseCashFormViewModel().apply { initializeApiService(backend.fqdn) }
        var ok: Boolean? = null
        // The denominations add up to the counted amount: 20 × 2 + 0.5 × 3 = 41.5.
        form.closeCash(token, "8.5", 41.5, mapOf("20" to "2", "0.5" to "3"), id) { ok = it }
        awaitMain { ok != null }
        assertTrue(ok!!)
        assertFalse(box.get("state").asBoolean)
        assertEquals(41.5, box.get("counted").asDouble, 1e-9)
        assertEquals(150.0, box.get("final_balance").asDouble, 1e-9)
    }

    @Test
    fun cashHistoryPagesEndAtAnEmptyPage() = runBlocking {
        TestSupport.saveSession()
        // Twelve closed boxes, with beginning balances 0, 10, …, 110.
        repeat(12) { i ->
            Store.insert("cashes", JsonObject().apply {
                addProperty("user_id", 1); addProperty("beginning_balance", 10.0 * i); addProperty("state", false)
                addProperty("date_opening", "2026-12-01"); addProperty("time_opening", "08:00:00")
                addProperty("date_closed", "2026-12-01"); addProperty("time_closed", "20:00:00"); addProperty("final_balance", 0.0)
            })
        }
        val api = DynamicRetrofit.getInstance(backend.fqdn).create(ApiService::class.java)
        // fetchData ignores its second parameter; a body without data becomes an empty page.
        val source = BasePagingSource<Record>(fetchData = { page, _ ->
            api.getRecords("Bearer $token", true, page).body()?.data.orEmpty()
        })
        // Twelve rows at ten per page leave two for page 2, which points on to page 3; page 3 is
        // empty and its null nextKey ends the paging.
        val second = source.load(PagingSource.LoadParams.Append(2, 10, false)) as PagingSource.LoadResult.Page
        assertEquals(2, second.data.size)
        assertEquals(3, second.nextKey)
        val third = source.load(PagingSource.LoadParams.Append(3, 10, false)) as PagingSource.LoadResult.Page
        assertTrue(third.data.isEmpty())
        assertNull(third.nextKey)
    }
}
