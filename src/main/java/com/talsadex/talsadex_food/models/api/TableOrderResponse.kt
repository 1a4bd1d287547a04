/*
 * Wraps a list of TableOrder entries in a single data field.
 */
package com.talsadex.talsadex_food.models.api

data class TableOrderResponse(
    val data: List<TableOrder>
)
