/*
 * Describes one status record with an Int active value and nullable string timestamps.
 */
package com.talsadex.talsadex_food.models.api

data class StatusOrden(
    val id: Int,
    val description: String,
    val active: Int,
    val created_at: String?,
    val updated_at: String?
)
