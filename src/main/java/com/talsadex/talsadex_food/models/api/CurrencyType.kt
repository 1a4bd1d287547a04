/*
 * Immutable data class with non-null string id, symbol and description, plus an integer active
 * field.
 */
package com.talsadex.talsadex_food.models.api

data class CurrencyType(
    val id: String,
    val active: Int,
    val symbol: String,
    val description: String
)
