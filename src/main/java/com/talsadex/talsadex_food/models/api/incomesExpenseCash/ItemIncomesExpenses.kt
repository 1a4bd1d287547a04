/*
 * Immutable six-field record; data class equality, hashCode and copy cover every field.
 */
package com.talsadex.talsadex_food.models.api.incomesExpenseCash

data class ItemIncomesExpenses(
    val detail: String,
    val extra_price: Int,
    val id: Int,
    val price: Int,
    val quantity: Int,
    val unit_id: String
)
