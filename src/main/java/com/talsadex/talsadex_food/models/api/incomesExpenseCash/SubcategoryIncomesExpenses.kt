/*
 * Immutable record of an Int id and two String fields.
 */
package com.talsadex.talsadex_food.models.api.incomesExpenseCash

data class SubcategoryIncomesExpenses(
    val id: Int,
    val subcategory: String,
    val type: String
)
