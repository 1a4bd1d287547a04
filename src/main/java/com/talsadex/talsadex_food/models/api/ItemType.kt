/*
 * Holds one item type as a string id with its description.
 */
package com.talsadex.talsadex_food.models.api

data class ItemType(
    val id: String,
    val description: String
)
