/*
 * Describes one sale item with its unit price; image_url is null unless given.
 */
package com.talsadex.talsadex_food.models.api

data class Items(
    val id: String,
    val description: String,
    val internal_id: String,
    val sale_unit_price: Double,
    val image_url: String? = null
)
