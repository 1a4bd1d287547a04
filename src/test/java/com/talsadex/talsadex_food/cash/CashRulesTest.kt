/*
 * Exercises CashViewModel's cart directly, without UI or backend. It covers adding foods, editing
 * lines, the "dividir órdenes" switch, and the take-away toggle that adds the item's delivery_cost
 * to a line's price. Foods are parsed from JSON with Gson, so each one carries only id,
 * description, price and item.delivery_cost.
 */
package com.talsadex.talsadex_food.cash

import com.google.gson.Gson
import com.talsadex.talsadex_food.models.api.Foods
import com.talsadex.talsadex_food.viewModel.CashViewModel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The cart rules the cash screen rests on: totals, merging, take-away price. */
@RunWith(RobolectricTestRunner::class)
class CashRulesTest {
    /**
     * Builds a Foods object through Gson from JSON shaped like an API item. delivery_cost stays a
     * string, as the cart reads it.
     */
    private fun food(id: Int, price: Double, deliveryCost: String = "0") = Gson().fromJson(
        """{"id":$id,"description":"F$id","price":$price,"item":{"delivery_cost":"$deliveryCost"}}""",
        Foods::class.java
    )

    @Test
    fun cartTotalMergesRepeatsAndCountsBadPricesAsZero() {
        val cash = CashViewModel()
        cash.addProduct(food(1, 12.5))
        cash.addProduct(food(1, 12.5))
        cash.addProduct(food(2, 6.0))
        assertEquals(2, cash.localOrden.size)
        assertEquals(2.0, cash.localOrden[0].quantity, 0.0)
        // Two taps on food 1 merge into one line of quantity 2: 2 × 12.5 + 6.0 = 31.
        assertEquals(31.0, cash.total, 1e-9)

        cash.updateProduct(1, cash.localOrden[1].copy(price = "abc"))
        // A price that does not parse counts as 0, leaving 2 × 12.5 = 25.
        assertEquals(25.0, cash.total, 1e-9)

        // With "dividir órdenes" every tap is its own line.
        cash.updateDividirOrdenes(true)
        cash.addProduct(food(1, 12.5))
        assertEquals(3, cash.localOrden.size)
        // The new tap becomes a third line: 25 + 12.5 = 37.5.
        assertEquals(37.5, cash.total, 1e-9)
    }

    @Test
    fun takeAwayAddsDeliveryCostOnceAndTogglesBack() {
        val cash = CashViewModel()
        cash.addProduct(food(1, 10.0, deliveryCost = "2.00"))
        cash.updateProduct(0, cash.localOrden[0].copy(quantity = 3.0))

        cash.updateParaLlevar(0, true)
        // The line price becomes 10 + 2.00 = 12.0, and quantity 3 makes the total 36. Turning
        // take-away on a second time does not add the cost again.
        assertEquals("12.0", cash.localOrden[0].price)
        assertEquals(36.0, cash.total, 1e-9)
        cash.updateParaLlevar(0, true)
        assertEquals("12.0", cash.localOrden[0].price)

        cash.updateParaLlevar(0, false)
        // Turning take-away off restores the base price, and the total falls back to 3 × 10 = 30.
        assertEquals("10.0", cash.localOrden[0].price)
        assertEquals(30.0, cash.total, 1e-9)

        cash.updateAllParaLlevar(true)
        // With every line set to take-away, the pending amount is 3 × 12 = 36.
        assertEquals(36.0, cash.pendingAmount.doubleValue, 1e-9)
    }
}
