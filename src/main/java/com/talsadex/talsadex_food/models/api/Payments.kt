/*
 * Immutable record of one payment: amount, date as text, and method type id.
 */
package com.talsadex.talsadex_food.models.api

data class Payments(val date_of_payment: String,
                              val payment: Double,
                              val payment_method_type_id: String)
