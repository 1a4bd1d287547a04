package com.talsadex.talsadex_food.models.api

/**
 * Modelo para el tipo de monedas
 */
data class CurrencyTypeT(
    val id: String,
    val active: Int,
    val symbol: String,
    val description: String
)
