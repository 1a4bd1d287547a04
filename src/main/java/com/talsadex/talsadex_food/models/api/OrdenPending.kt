/*
 * Holds one pending order with its items, status, table, customer and total; id, date, time, the
 * three status fields, orden_items and total are declared non-null, the rest nullable.
 */
package com.talsadex.talsadex_food.models.api

data class OrdenPending(
    val credit_list_id: String?,
    val customer: String?,
    val date: String,
    val document_number: String?,
    val document_type: String?,
    val document_type_id: String?,
    val id: String,
    val mozo_id: Int?,
    val mozo_name: String?,
    val orden_items: List<OrdenItem>,
    val ref: String?,
    val status: String,
    val status_id: Int,
    val status_orden_id: String,
    val table: String?,
    val time: String,
    val total: Double
)
