/*
 * Immutable data class pairing a non-null string id with its description, compared by value.
 */
package com.talsadex.talsadex_food.models.api

data class Country(
    val id: String,
    val description: String
)
