/*
 * Bundles an Orden and its ItemsFood list with order flags and optional references into one value.
 */
package com.talsadex.talsadex_food.models.api

/**
 * Only fields with a null default can be left out when building it; pin, offert, is_for_carry and
 * saleDirect must still be passed, even as null.
 */
data class SendOrdenRequest(
    val id: Int? = null,
    val caja: Boolean,
    val to_carry: Boolean? = null,
    val printing: Boolean,
    val commands_fisico: String,
    val comercial_treatment_id: Int? = null,
    val ref: String? = null,
    val mozo_id: Int? = null,
    val orden: Orden,
    val items: List<ItemsFood>,
    val pin: String?,
    val printDocument: Boolean? = null,
    val print_kitchen: Boolean? = null,
    val offert: String?,
    val is_for_carry: Boolean?,
    val saleDirect: Boolean?
)
