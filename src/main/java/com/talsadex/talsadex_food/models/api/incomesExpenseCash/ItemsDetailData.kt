/*
 * Immutable four-field record; all fields are non-null, so construction needs every value.
 */
package com.talsadex.talsadex_food.models.api.incomesExpenseCash

data class ItemsDetailData(
    val detail: String,
    val id: Int,
    val medida: String,
    val unit_id: String
)
