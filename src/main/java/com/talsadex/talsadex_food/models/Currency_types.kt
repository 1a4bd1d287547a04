/*
 * Currency record with only id, description and symbol, and no active field.
 */
package com.talsadex.talsadex_food.models

data class Currency_types(
    val id: String,
    val description: String,
    val symbol: String
)
