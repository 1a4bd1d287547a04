/*
 * Has the same five fields as WarehouseDetail but is a distinct type, so instances of the two
 * never compare equal.
 */
package com.talsadex.talsadex_food.models.api

data class WarehouseFood (
    val id: Int,
    val establishment_id: Int,
    val description: String,
    val created_at: String,
    val updated_at: String
)
