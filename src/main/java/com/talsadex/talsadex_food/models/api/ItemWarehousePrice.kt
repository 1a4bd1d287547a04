/*
 * Ties an item to a warehouse and gives it a price for that warehouse.
 */
package com.talsadex.talsadex_food.models.api

data class ItemWarehousePrice(
    val id: Int,
    val item_id: Int,
    val warehouse_id: Int,
    val price: Double
)
