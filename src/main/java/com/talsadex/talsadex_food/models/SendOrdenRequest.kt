/*
 * Carries an order with its items, plus caja and printing flags that must always be supplied.
 */
package com.talsadex.talsadex_food.models

/**
 * Fields that default to null can be left out when the object is built with named arguments.
 */
data class SendOrdenRequest(
    val id: Int? = null,
    val caja: Boolean,
    val to_carry: Boolean? = null,
    val printing: Boolean,
    val commands_fisico: String? = null,
    val ref: String? = null,
    val mozo_id: Int? = null,
    val orden: Orden,
    val items: List<ItemsFood>,
    val pin: String? = null,
    val saleDirect: Boolean? = null
)
