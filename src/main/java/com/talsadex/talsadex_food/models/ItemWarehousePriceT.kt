/*
 * Same four fields as ItemWarehousePrice, yet the two types never compare equal.
 */
package com.talsadex.talsadex_food.models

data class ItemWarehousePriceT(
    val id: Int,
    val item_id: Int,
    val warehouse_id: Int,
    val price: Double
)
