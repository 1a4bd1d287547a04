/*
 * Describes an item's quantity in a warehouse, with a boolean type flag.
 */
package com.talsadex.talsadex_food.models.api

data class TransferPlace(
    val item_internal_id: String,
    val item_description: String,
    val warehouse_description: String,
    val quantity: Int,
    val type: Boolean
)
