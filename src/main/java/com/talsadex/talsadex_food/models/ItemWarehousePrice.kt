/*
 * Links an item id and a warehouse id to a Double price.
 */
package com.talsadex.talsadex_food.models

data class ItemWarehousePrice(
    val id: Int,
    val item_id: Int,
    val warehouse_id: Int,
    val price: Double
)
