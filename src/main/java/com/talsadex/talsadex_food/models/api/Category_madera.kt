/*
 * Immutable record pairing a numeric id with a text description.
 */
package com.talsadex.talsadex_food.models.api

data class Category_madera (
    val id: Int,
    val description : String,
)
