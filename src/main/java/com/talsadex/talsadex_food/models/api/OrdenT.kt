/*
 * Holds one order as an immutable value: ids and status codes, timestamps as strings, its items,
 * status object, table and optional customer. Properties typed with ? may be null; all others must
 * be given when it is constructed.
 */
package com.talsadex.talsadex_food.models.api

/**
 * As a data class it compares by all properties and gets copy, so one changed field means copy
 * with that field set.
 */
data class OrdenT(
    val id: Int,
    val correlative: Int,
    val table_id: Int,
    val status_orden_id: Int,
    val status: Int,
    val commands_fisico: String?,
    val sale_note_id:Int?,
    val document_id:Int?,
    val customer_id:Int?,
    val created_at: String,
    val updated_at: String,
    val date: String,
    val to_carry: String?,
    val ref: String?,
    val hotel_rent_item_id: Int?,
    val mozo_id: Int?,
    val reason: String?,
    val to_delivery: Int,
    val orden_items: List<OrdenItem>,
    val status_orden: StatusOrden,
    val salenote: String?,
    val customer: CustomerT?,

    val mesa: Mesa
)
