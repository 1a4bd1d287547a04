/*
 * Groups sender, message text, document reference and customer phone; every field has a default,
 * so a blank form can be built.
 */
package com.talsadex.talsadex_food.models.api

data class WhatsappForm(
    val sender: String = "",
    val mensaje: String = "",
    val document_type_id: String = "",
    val document_id: Int = 0,
    val customer_telephone: String = "",
    )
