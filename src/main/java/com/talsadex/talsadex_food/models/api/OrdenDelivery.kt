/*
 * Describes an order with delivery address, reference and telephone; unlike Orden, every field,
 * table_id included, must be non-null.
 */
package com.talsadex.talsadex_food.models.api

data class OrdenDelivery(
    val customer_id: Int,
    val delivery_address: String,
    val reference: String,
    val status_orden_id: Int,
    val table_id: Int,
    val telephone: String,
    val to_carry: Boolean
)
