/*
 * Same id and description as Country, plus an integer active field; all fields non-null.
 */
package com.talsadex.talsadex_food.models.api

data class CountryC(
    val id: String,
    val description: String,
    val active: Int
)
