/*
 * Holds one table status record: its id, description, active value and nullable timestamps.
 */
package com.talsadex.talsadex_food.models.api

data class StatusTable(
    val id: Int,
    val description: String,
    val active: Int,
    val created_at: String?,
    val updated_at: String?
)
