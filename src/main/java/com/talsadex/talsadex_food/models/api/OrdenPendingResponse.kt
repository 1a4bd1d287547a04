/*
 * Wraps a list of pending orders in a single data field.
 */
package com.talsadex.talsadex_food.models.api

data class OrdenPendingResponse(
val data: List<OrdenPending>
)
