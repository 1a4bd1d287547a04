/*
 * Links an item id to a warehouse id, with the stock held there as a Double.
 */
package com.talsadex.talsadex_food.models.api

data class ItemWarehosues(
    val id: Int,
    val item_id: Int,
    val warehouse_id: Int,
    val stock: Double
)
