/*
 * One order line whose subtotal is recalculated on every read from quantity and unit price.
 */
package com.talsadex.talsadex_food.models

/** Producto en la orden local. */
data class LocalOrden(
    val product: Foods,
    val quantity: Int = 1,
    val paraLlevar: Boolean = false,
    val observation: String? = null
) {
    val subtotal: Double get() = quantity * product.price
}
