/*
 * Same fields as LocalOrden except will_be_divided.
 */
package com.talsadex.talsadex_food.models.api

data class LocalOrdenFood(
    val product: Foods,
    val quantity: Double = 1.0,
    val paraLlevar: Boolean = false,
    val observation: String? = null,
    val price: String,
    val original_price: String
) {
    /**
     * Recomputed on each read as quantity times product.price, so the default quantity gives the
     * product price.
     */
    val subtotal: Double
        get() = quantity * product.price
}
