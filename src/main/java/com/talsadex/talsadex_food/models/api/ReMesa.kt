/*
 * Holds one table or room record as returned by the API, with every property nullable so any
 * missing value simply stays null.
 */
package com.talsadex.talsadex_food.models.api

/**
 * Flags come in mixed types: is_cleaning and is_vip are Boolean, is_room and has_billar are Int,
 * and is_delivery is String, so each must be tested by its own type.
 */
data class ReMesa(
    val id: Int?,
    val number: String?,
    val enabled: Boolean?,
    val description: String?,
    val area_id: Int?,
    val status_table_id: Int?,
    val establishment_id: Int?,
    val created_at: String?,
    val updated_at: String?,
    val is_room: Int?,
    val floor_id: Int?,
    val table_type_id: Int?,
    val is_cleaning: Boolean?,
    val cleaning_start_date: String?,
    val price: String?,
    val month_price: String?,
    val has_frigobar: Boolean?,
    val has_billar: Int?,
    val zone_id: Int?,
    val is_delivery: String?,
    val is_vip: Boolean?,
    val type: String?,
    val area: ReArea?,
    val status_table: ReStatusTable?,
    val floor: String?,
    val zone: ReZone?
)
