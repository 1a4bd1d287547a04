package com.talsadex.talsadex_food.models.api

/**
 * Modelo para los tipos de moneda
 */
data class Currency_types(
    val id: String,
    val description: String,
    val symbol: String
)
