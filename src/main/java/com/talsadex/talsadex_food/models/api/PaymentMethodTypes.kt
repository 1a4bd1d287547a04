/*
 * Immutable value holding one payment method type's flags, charge, description, id and day count.
 */
package com.talsadex.talsadex_food.models.api

data class PaymentMethodTypes(val active: Boolean, val charge: String, val description: String,
                              val has_card: Boolean,
                              val id: String, val number_days: Int) {}
