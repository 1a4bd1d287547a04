/*
 * Carries a success flag with optional order data, a list of Impresion entries and direct-printing
 * settings.
 */
package com.talsadex.talsadex_food.models.api

data class RePrinterOrden(
    val success: Boolean,
    val data: OrderData?,
    val impresiones: List<Impresion>?,
    val direct_printing: Boolean?,
    val printer_serve: String?


)
