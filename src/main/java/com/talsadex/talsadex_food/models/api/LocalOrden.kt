/*
 * An order line held locally, with quantity, take-away flag, note and prices.
 */
package com.talsadex.talsadex_food.models.api

data class LocalOrden(
    val product: Foods,
    val quantity: Double = 1.0,
    val paraLlevar: Boolean = false,
    val observation: String? = null,
    val will_be_divided: Boolean? = null,
    val price: String,
    val original_price: String
) {
    /**
     * Recomputed on each read from product.price rather than the price string; quantity 2.0 at 4.5
     * gives 9.0.
     */
    val subtotal: Double
        get() = quantity * product.price
}
