/*
 * Groups an OrdenDelivery, its ItemsFood list and three Boolean flags; ref may be null.
 */
package com.talsadex.talsadex_food.models.api

data class SendOrdenDelivery(
    val caja: Boolean,
    val items: List<ItemsFood>,
    val orden: OrdenDelivery,
    val printing: Boolean,
    val ref: String?,
    val saleDirect: Boolean
)
