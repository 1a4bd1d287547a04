/*
 * Holds an order-send reply: a success flag and message, with every other field nullable and
 * defaulting to null.
 */
package com.talsadex.talsadex_food.models.api.sendOrden

data class SendOrdenResponse(
    val success: Boolean,
    val message: String,
    val id: Int? = null,
    val ordenId: Int? = null,
    val printer: String? = null,
    val copies: Int? = null,
    val printer_serve: String? = null,
    val direct_printing: Boolean? = null
)
