/*
 * Holds an orden_id and a table_id together as one immutable value.
 */
package com.talsadex.talsadex_food.models.api

data class ChangeOrden (
    val orden_id: Int,
    val table_id: Int
)
