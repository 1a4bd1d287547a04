/*
 * Describes one order as an immutable value: identifiers, timestamps held as strings, integer
 * flags such as to_carry, and nested item, status and table objects.
 */
package com.talsadex.talsadex_food.models.api

/**
 * Every property is nullable but has no default, so each must be given, even if only as null.
 */
data class OrderData(
    val id: Int?,
    val correlative: Int?,
    val table_id: Int?,
    val status_orden_id: Int?,
    val status: Int?,
    val commands_fisico: String?,
    val sale_note_id: Int?,
    val document_id: Int?,
    val customer_id: Int?,
    val created_at: String?,
    val updated_at: String?,
    val date: String?,
    val to_carry: Int?,
    val ref: String?,
    val hotel_rent_item_id: Int?,
    val mozo_id: Int?,
    val reason: String?,
    val to_delivery: Int?,
    val mozo_name: String?,
    val zone_name: String?,
    val orden_items: List<ReOrdenItem>?,
    val status_orden: ReStatusOrden?,
    val salenote: String?,
    val document: String?,
    val customer: String?,
    val mesa: ReMesa?,
)
