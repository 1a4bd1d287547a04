/*
 * Immutable record of one payment on a sale note, nesting a PaymentMethodTypes value.
 */
package com.talsadex.talsadex_food.models.api.saleNotes

import com.talsadex.talsadex_food.models.api.PaymentMethodTypes

/**
 * Only card_brand, card_brand_id, number_method and reference accept null; equality and copy also
 * include the nested payment_method_type.
 */
data class PaymentsSaleNotesGenerate(
    val card_brand: String?,
    val card_brand_id: Int?,
    val date_of_payment: String,
    val has_card: Int,
    val id: Int,
    val method: String,
    val number_method: String?,
    val payment: String,
    val payment_destination_id: Int,
    val payment_method_type: PaymentMethodTypes,
    val payment_method_type_description: String,
    val payment_method_type_id: String,
    val reference: String?,
    val sale_note_id: Int
)
