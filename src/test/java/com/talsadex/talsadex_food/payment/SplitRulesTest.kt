/*
 * Plain JVM tests of three split-bill functions: the equal split, the check before confirming, and
 * the remaining quantity per product. Order lines and customers are built from minimal JSON
 * through Gson, with no Android runtime.
 */
package com.talsadex.talsadex_food.payment

import com.google.gson.Gson
import com.talsadex.talsadex_food.models.api.Foods
import com.talsadex.talsadex_food.models.api.LocalOrden
import com.talsadex.talsadex_food.models.api.Persons
import com.talsadex.talsadex_food.models.domain.SplitAccountUiState
import com.talsadex.talsadex_food.ui.cash.splitPayment.deviceSizes.applySplitEqually
import com.talsadex.talsadex_food.ui.cash.splitPayment.deviceSizes.remainingQuantityForProduct
import com.talsadex.talsadex_food.ui.cash.splitPayment.deviceSizes.validateBeforeConfirm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** The split bill's rules: equal split, what must hold before confirming, what is left to assign. */
class SplitRulesTest {
    /**
     * Only id, description and price are set; the same price string fills both price and
     * original_price.
     */
    private fun line(description: String, price: String, quantity: Double) = LocalOrden(
        product = Gson().fromJson("""{"id":1,"description":"$description","price":$price}""", Foods::class.java),
        quantity = quantity, price = price, original_price = price
    )

    /**
     * Only the document number varies, so the FACTURA check turns on its length alone.
     */
    private fun customer(number: String) =
        Gson().fromJson("""{"id":3,"number":"$number","name":"X","telephone":""}""", Persons::class.java)

    @Test
    fun splitEquallyGivesTenthsAndAShareOfEveryProductAndClearsTheOtherAccounts() {
        // Five accounts are created but only three are split into, so accounts 3 and 4 show what
        // happens beyond the count.
        val accounts = MutableList(5) { SplitAccountUiState() }
        // Account 3 is preloaded with an amount and a product so the test can see the split clear
        // it.
        accounts[3] = accounts[3].copy(amount = 9.0, products = listOf(line("Chicha", "5", 1.0)))
        val order = listOf(line("Ceviche", "2.5", 3.0), line("Chicha", "0.5", 1.5))
        // The arguments are total 10.0, the order lines, the accounts, a setter writing back by
        // index, and the count 3. 10/3 in tenths is 3.3 each, which sums to 9.9, and the 0.1 left
        // over goes to the first account, giving 3.4. The quantities become 3.0/3 = 1.0 and 1.5/3
        // = 0.5. The total is passed in directly, not summed from the lines.
        applySplitEqually(10.0, order, accounts, { i, a -> accounts[i] = a }, 3)

        assertEquals(listOf(3.4, 3.3, 3.3, 0.0, 0.0), accounts.map { it.amount })
        accounts.take(3).forEach { a -> assertEquals(listOf(1.0, 0.5), a.products.map { it.quantity }) }
        assertTrue(accounts.drop(3).all { it.products.isEmpty() })
    }

    @Test
    fun confirmNeedsACustomerAnElevenDigitRucForAnInvoiceAndProductsInManualMode() {
        // Holds the last message from the callback and is never reset, so assertNull is only
        // meaningful before the first failure.
        var error: String? = null
        val ok = SplitAccountUiState(products = listOf(line("Ceviche", "25", 1.0)))
        // The count is 2, so only the first two accounts are validated; manual adds the rule that
        // every account needs products.
        fun check(accounts: List<SplitAccountUiState>, manual: Boolean = false) =
            validateBeforeConfirm(accounts, { error = it }, 2, manual)

        // The third account's empty customer passes because it lies beyond the count of 2.
        assertTrue(check(listOf(ok, ok, SplitAccountUiState(customerText = ""))))
        assertNull(error)
        assertFalse(check(listOf(ok, ok.copy(customerText = " "))))
        assertEquals("Debe seleccionar un cliente en la Cuenta #2", error)

        // An 8-digit number is not an 11-digit RUC, so the invoice account fails.
        val invoice = ok.copy(documentType = "FACTURA", selectedCustomer = customer("45678912"))
        assertFalse(check(listOf(invoice, ok)))
        assertEquals("La Cuenta #1 tiene factura, debe seleccionar un cliente con RUC de 11 dígitos", error)
        // Passing with spaces around 11 digits shows the number is trimmed before its length is
        // checked.
        assertTrue(check(listOf(invoice.copy(selectedCustomer = customer(" 20456789123 ")), ok)))

        // A default account passes the customer check, and its empty product list only fails when
        // manual is true.
        assertTrue(check(listOf(ok, SplitAccountUiState())))
        assertFalse(check(listOf(ok, SplitAccountUiState()), manual = true))
        assertEquals("La Cuenta #2 no tiene productos seleccionados", error)
    }

    @Test
    fun remainingQuantityCountsTheSameDishInEveryAccountAndNeverGoesBelowZero() {
        // Order quantity 3.0 at price 25: the accounts at that price hold 1.0 + 0.5, so 1.5
        // remains, and the line at 20 is not counted.
        val ceviche = line("Ceviche", "25", 3.0)
        val accounts = listOf(
            SplitAccountUiState(products = listOf(line("Ceviche", "25", 1.0), line("Chicha", "5", 2.0))),
            SplitAccountUiState(products = listOf(line("Ceviche", "20", 1.0))),
            SplitAccountUiState(products = listOf(line("Ceviche", "25", 0.5)))
        )
        // Same description and price in accounts 1 and 3; the one at another price is another line.
        assertEquals(1.5, remainingQuantityForProduct(accounts, ceviche), 1e-9)
        // The order has 1.0 Chicha but an account already holds 2.0; 1.0 − 2.0 is clamped to
        // exactly 0.0.
        assertEquals(0.0, remainingQuantityForProduct(accounts, line("Chicha", "5", 1.0)), 0.0)
    }
}
