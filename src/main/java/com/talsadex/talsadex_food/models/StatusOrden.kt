/*
 * Holds a status entry: its id, description, active value and nullable timestamps.
 */
package com.talsadex.talsadex_food.models

data class StatusOrden(
    val id: Int,
    val description: String,
    val active: Int,
    val created_at: String?,
    val updated_at: String?
)
