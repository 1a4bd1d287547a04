/*
 * Describes an item with string ids and a unit price; image_url defaults to null.
 */
package com.talsadex.talsadex_food.models

data class Items(
    val id: String,
    val description: String,
    val internal_id: String,
    val sale_unit_price: Double,
    val image_url: String? = null
)
