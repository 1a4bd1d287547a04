/*
 * Same shape as RePrinterOrden, but with single printer and print strings instead of an Impresion
 * list.
 */
package com.talsadex.talsadex_food.models.api

data class RePrinterOrdenCash(
    val success: Boolean,
    val data: OrderData?,
    val printer: String?,
    val direct_printing: Boolean?,
    val printer_serve: String?,
    val print: String?
)
