/*
 * Links a table and a user to an order and order item by their ids.
 */
package com.talsadex.talsadex_food.models.api

data class TableOrder(
    val mesa: String,
    val orden_id: Int,
    val orden_item_id: Int,
    val table_id: Int,
    val usuario: String,
    val usuario_id: Int
)
