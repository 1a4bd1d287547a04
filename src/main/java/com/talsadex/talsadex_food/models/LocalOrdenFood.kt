/*
 * Same shape as LocalOrden; quantity 2 at price 4.5 gives subtotal 9.0.
 */
package com.talsadex.talsadex_food.models

data class LocalOrdenFood(
    val product: Foods,
    val quantity: Int = 1,
    val paraLlevar: Boolean = false,
    val observation: String? = null
) {
    val subtotal: Double get() = quantity * product.price
}
