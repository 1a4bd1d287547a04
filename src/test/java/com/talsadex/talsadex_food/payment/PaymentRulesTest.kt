/*
 * Unit tests for the pure helpers that charging uses, with no Android runtime involved. They cover
 * splitting IGV out of a total that includes tax, splitting an amount into tenths of a sol,
 * building item totals from cart lines, the order of the payment methods, and taking the document
 * number out of a search text. Each assertion fixes a worked number.
 */
package com.talsadex.talsadex_food.payment

import com.google.gson.Gson
import com.talsadex.talsadex_food.models.api.Foods
import com.talsadex.talsadex_food.models.api.LocalOrden
import com.talsadex.talsadex_food.ui.cash.payment.extractNumberFromSearch
import com.talsadex.talsadex_food.util.IgvHelper
import com.talsadex.talsadex_food.util.MoneySplitHelper
import com.talsadex.talsadex_food.util.PaymentItemsHelper
import com.talsadex.talsadex_food.util.buildPaymentMethods
import org.junit.Assert.assertEquals
import org.junit.Test
import java.math.BigDecimal

/** The rules charging rests on: tax from a total, money split, item totals, payment methods. */
class PaymentRulesTest {

    @Test
    fun taxFromATotalSplitsBaseAndIgv() {
        // 118 at 18 % splits into 118 / 1.18 = 100.00 of base and 18.00 of IGV.
        val r = IgvHelper.desdeTotal(118.0, 18.0)
        assertEquals(BigDecimal("100.00"), r.baseRound2)
        assertEquals(BigDecimal("18.00"), r.igvRound2)
        // Each precision is rounded on its own: 10 at 18 % is 8.474576 + 1.525424.
        val small = IgvHelper.desdeTotal(10.0, 18.0)
        assertEquals(BigDecimal("8.47"), small.baseRound2)
        assertEquals(BigDecimal("1.53"), small.igvRound2)
        // The unrounded parts keep six decimals and add back to the exact total, even though their
        // rounded forms differ from a naive split.
        assertEquals(BigDecimal("10.000000"), small.base + small.igv)
    }

    @Test
    fun moneySplitWorksInTenthsAndGivesTheRestToTheFirstParts() {
        // 5.63 becomes 56 tenths. 56 / 3 is 18 with remainder 2, so the first two parts get 19
        // tenths each and the last gets 18.
        assertEquals(listOf(1.9, 1.9, 1.8), MoneySplitHelper.splitAmountInTenths(5.63, 3))
        assertEquals(listOf(2.8, 2.8), MoneySplitHelper.splitAmountInTenths(5.63, 2))
        // Zero parts give an empty list rather than a division by zero.
        assertEquals(emptyList<Double>(), MoneySplitHelper.splitAmountInTenths(10.0, 0))
        // A tie at 0.25 does not round up to 0.3, while 3.46 rounds up to 3.5.
        assertEquals(0.2, MoneySplitHelper.round1(0.25), 0.0)
        assertEquals(3.5, MoneySplitHelper.round1(3.46), 0.0)
    }

    /**
     * Builds a one-dish cart line with the given IGV affectation type and unit price. Price and
     * original_price are equal, so there is no discount.
     */
    private fun line(igvType: String, price: String, quantity: Double): LocalOrden {
        val food = Gson().fromJson(
            """{"id":1,"description":"Ceviche","price":$price,"item":{"id":1,"description":"Ceviche",
               "sale_affectation_igv_type_id":"$igvType","amount_plastic_bag_taxes":"0.10","stock":"10",
               "category":{"id":1,"name":"Entradas"},"currency_type_id":"PEN","unit_type_id":"NIU"}}""",
            Foods::class.java
        )
        return LocalOrden(product = food, quantity = quantity, price = price, original_price = price)
    }

    @Test
    fun itemTotalsCountIgvOnceAndOnlyOnTaxedLines() {
        // Type "10" is taxed and "20" is not. The 7 and 3 come back as orden_id and cash_id.
        val items = PaymentItemsHelper.formatearItems(listOf(line("10", "11.80", 2.0), line("20", "5.00", 1.0)), 18.0, 1, 7, 3)
        val taxed = items[0]
        // 2 × 11.80 = 23.60 including IGV. Then 23.60 / 1.18 = 20.00 of value, 3.60 of IGV, and
        // 10.00 per unit.
        assertEquals(23.6, taxed.total, 1e-9)
        assertEquals(20.0, taxed.total_value, 1e-9)
        assertEquals(3.6, taxed.total_igv, 1e-9)
        assertEquals(10.0, taxed.unit_value, 1e-9)
        assertEquals(23.6, taxed.total_without_rounding, 1e-9)
        val exempt = items[1]
        // The untaxed line carries no IGV, so its value equals its price.
        assertEquals(0.0, exempt.total_igv, 0.0)
        assertEquals(5.0, exempt.total_value, 1e-9)
        assertEquals(7, taxed.orden_id)
        assertEquals(3, taxed.cash_id)
    }

    @Test
    fun paymentMethodsShowOnlyTheEnabledOnesAfterCash() {
        // With no method enabled, only "01" is offered.
        assertEquals(listOf("01"), buildPaymentMethods().map { it.id })
        // Enabled methods follow "01" in a fixed order, and a null flag counts as off.
        assertEquals(listOf("01", "03", "06"), buildPaymentMethods(yape = true, plin = null, nubiz = true).map { it.id })
    }

    @Test
    fun searchTextGivesTheDocumentNumberBeforeTheDash() {
        // The number is the text before " - ". Without a dash the result is empty.
        assertEquals("12345678", extractNumberFromSearch("12345678 - JUAN PEREZ"))
        assertEquals("", extractNumberFromSearch("Juan"))
    }
}
