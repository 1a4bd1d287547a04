/*
 * Describes one table: number, area, status, zone id, enabled flag and delivery marker.
 */
package com.talsadex.talsadex_food.models.api

data class Tables(
    val id: Int,
    val full_name: String,
    val number: String,
    val area: A_rea,
    val status_table: status_table,
    val zone_id: Int,
    val enabled: Boolean,
    val is_delivery: String
)
