/*
 * Pairs a category name and id with a type string.
 */
package com.talsadex.talsadex_food.models.api.incomesExpenseCash

data class CategoryIncomesExpenses(
    val category: String,
    val id: Int,
    val type: String
)
