/*
 * Payment entry where only id, bank_account_id and operation_number may be omitted, and they
 * default to null.
 */
package com.talsadex.talsadex_food.models.api

data class PaymentBox(
    val id: Int? = null,
    val bank_account_id: Int? = null,
    val date: String,
    val method: String,
    val method_payment_id: String,
    val operation_number: String?=null,
    val amount: Double,
)
