/*
 * Warehouse entry whose price and stock are strings, so callers must parse them before any
 * arithmetic.
 */
package com.talsadex.talsadex_food.models.api

data class WarehouseForm(
    val id: Int,
    val description: String,
    val price: String,
    val stock: String
)
