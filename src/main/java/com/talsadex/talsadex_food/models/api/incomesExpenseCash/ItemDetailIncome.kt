/*
 * Describes the item in an ItemDetail line by id, detail text, medida and unit_id strings.
 */
package com.talsadex.talsadex_food.models.api.incomesExpenseCash

data class ItemDetailIncome(
    val detail: String,
    val id: Int,
    val medida: String,
    val unit_id: String
)
