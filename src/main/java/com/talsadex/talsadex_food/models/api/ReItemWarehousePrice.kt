/*
 * Pairs an item and a warehouse with a whole-number price; all fields are nullable.
 */
package com.talsadex.talsadex_food.models.api

data class ReItemWarehousePrice(
    val id: Int?,
    val item_id: Int?,
    val warehouse_id: Int?,
    val price: Int?
)
