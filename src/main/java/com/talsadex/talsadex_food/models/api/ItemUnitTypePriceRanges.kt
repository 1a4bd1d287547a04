/*
 * Pairs a minimum quantity with a price for the unit type named by unit_type_id.
 */
package com.talsadex.talsadex_food.models.api

data class ItemUnitTypePriceRanges(
    val id: Int,
    val unit_type_id: String,
    val quantity_min: Double,
    val price: Double
)
