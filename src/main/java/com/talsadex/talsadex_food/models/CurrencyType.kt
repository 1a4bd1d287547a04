/*
 * Immutable currency record holding an id, an active flag, a symbol and a description.
 */
package com.talsadex.talsadex_food.models

data class CurrencyType(
    val id: String,
    val active: Int,
    val symbol: String,
    val description: String
)
