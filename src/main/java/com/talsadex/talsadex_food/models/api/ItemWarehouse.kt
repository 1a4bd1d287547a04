/*
 * Holds one warehouse's stock for an item, stored as text, plus a checked flag.
 */
package com.talsadex.talsadex_food.models.api

data class ItemWarehouse(
    val warehouse_id: Int,
    val warehouse_description: String,
    val stock: String,
    val checked: Boolean
)
