package com.talsadex.talsadex_food.models.api

/**
 * Modelo para los tipos de country
 */

data class CountryT(
    val id: String?,
    val description: String?,
    val active: Int
)
