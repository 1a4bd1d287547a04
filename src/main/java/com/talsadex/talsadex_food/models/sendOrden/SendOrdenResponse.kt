/*
 * Reports the outcome of sending an order: success and message are always required, while the ids
 * and printing details default to null when omitted.
 */
package com.talsadex.talsadex_food.models.sendOrden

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
