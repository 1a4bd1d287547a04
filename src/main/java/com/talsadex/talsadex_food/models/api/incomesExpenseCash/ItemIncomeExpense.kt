/*
 * Pairs a description with a unitTypeId, and the generated equality compares both values.
 */
package com.talsadex.talsadex_food.models.api.incomesExpenseCash

data class ItemIncomeExpense(
    val description: String,
    val unitTypeId: String
)
