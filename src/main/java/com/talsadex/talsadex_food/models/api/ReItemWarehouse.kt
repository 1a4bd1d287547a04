/*
 * Item-in-warehouse record with stock held as a string, an Int active flag and the nested
 * warehouse; every field is nullable.
 */
package com.talsadex.talsadex_food.models.api

data class ReItemWarehouse (
    val id: Int?,
    val item_id: Int?,
    val warehouse_id: Int?,
    val stock: String?,
    val created_at: String?,
    val updated_at: String?,
    val active: Int?,
    val warehouse: ReWarehouse?
)
