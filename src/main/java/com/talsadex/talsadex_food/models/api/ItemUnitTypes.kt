/*
 * Describes one unit type of an item, with its prices, quantity limits and price ranges; every
 * field except id has a default, so an instance can be built from id alone.
 */
package com.talsadex.talsadex_food.models.api

/**
 * Prices and quantities are kept as strings: price_default starts at "1", has_promotion at "0",
 * the three qty fields at "0.00", and the price ranges list starts empty.
 */
data class ItemUnitTypes(
    val id: Int,
    val item_id: String = "",
    val unit_type_id: String = "",
    val description: String = "",
    val quantity_unit: String = "",
    val price1: String = "",
    val price2: String = "",
    val price3: String = "",
    val price_default: String = "1",
    val warehouse_id: String = "",
    val total: String = "",
    val has_promotion: String = "0",
    val qty_min: String = "0.00",
    val qty_max: String = "0.00",
    val qty_free: String = "0.00",
    val unique_code: String = "",

    val itemUnitTypePriceRanges: List<ItemUnitTypePriceRanges> = emptyList()
)
