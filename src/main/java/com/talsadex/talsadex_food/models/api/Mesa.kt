/*
 * Immutable record describing a table or room, with nested area, status and zone objects.
 */
package com.talsadex.talsadex_food.models.api

/**
 * Flags use mixed types: is_room and has_billar are Int, while has_frigobar and is_cleaning are
 * Boolean; both prices are Strings.
 */
data class Mesa(val id: Int, val number: String, val enabled: Boolean, val description: String?, val area_id: Int, val status_table_id: Int, val establishment_id: Int, val created_at: String?, val updated_at: String?, val is_room: Int, val floor_id: String?, val table_type_id: String?, val is_cleaning: Boolean, val cleaning_start_date: String?, val price: String, val month_price: String, val has_frigobar: Boolean, val has_billar: Int, val zone_id: Int, val is_delivery: String, val type: String?, val area: Area, val status_table: StatusTable, val floor: String?, val zone: Zone)
