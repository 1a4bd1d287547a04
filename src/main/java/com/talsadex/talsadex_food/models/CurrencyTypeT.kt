/*
 * Currency record with an id, an integer active field, a symbol and a description.
 */
package com.talsadex.talsadex_food.models

data class CurrencyTypeT(
    val id: String,
    val active: Int,
    val symbol: String,
    val description: String
)
