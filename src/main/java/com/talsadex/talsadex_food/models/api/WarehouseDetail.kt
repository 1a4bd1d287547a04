/*
 * Warehouse record with its establishment id, plus created_at and updated_at kept as plain
 * strings.
 */
package com.talsadex.talsadex_food.models.api

data class WarehouseDetail (
    val id: Int,
    val establishment_id: Int,
    val description: String,
    val created_at: String,
    val updated_at: String
)
