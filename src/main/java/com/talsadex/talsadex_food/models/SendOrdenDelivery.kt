/*
 * Bundles a delivery order with its food items and the caja, printing and direct-sale flags.
 */
package com.talsadex.talsadex_food.models

data class SendOrdenDelivery(
    val caja: Boolean,
    val items: List<ItemsFood>,
    val orden: OrdenDelivery,
    val printing: Boolean,
    val ref: String?,
    val saleDirect: Boolean
)
