/*
 * Pairs an item's minimum quantity with its price, both stored as strings.
 */
package com.talsadex.talsadex_food.models.api

data class ItemPriceRanges(
    val id: Int,
    val item_id: Int,
    val quantity_min: String,
    val price: String
)
