/*
 * Describes an order by its table and status.
 */
package com.talsadex.talsadex_food.models.api

/**
 * customer_id and to_carry default to null, so callers may leave them out.
 */
data class Orden(
    val table_id: Int?,
    val status_orden_id: Int,
    val customer_id: Int? = null,
    val to_carry: Boolean? = null
)
