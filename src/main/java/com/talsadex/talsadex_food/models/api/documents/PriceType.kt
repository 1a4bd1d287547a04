/*
 * Price type entry with string id, description and an integer active field.
 */
package com.talsadex.talsadex_food.models.api.documents

data class PriceType(
    val active: Int,
    val description: String,
    val id: String
)
