/*
 * Has the same fields as ItemWarehousePrice but is a separate type, so values of one type can't be
 * used as the other.
 */
package com.talsadex.talsadex_food.models.api

data class ItemWarehousePriceT(
    val id: Int,
    val item_id: Int,
    val warehouse_id: Int,
    val price: Double
)
