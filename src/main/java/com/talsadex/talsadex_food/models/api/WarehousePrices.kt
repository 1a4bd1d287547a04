/*
 * Ties a Double price to a warehouse through warehouse_id, alongside its own id.
 */
package com.talsadex.talsadex_food.models.api

data class WarehousePrices (
    val id: Int,
    val warehouse_id: Int,
    val price: Double

)
