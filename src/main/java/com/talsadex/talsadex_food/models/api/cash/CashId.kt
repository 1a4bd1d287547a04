/*
 * Holds a response's success flag, optional cash id and optional message.
 */
package com.talsadex.talsadex_food.models.api.cash

data class CashId(
    val success: Boolean,
    val cash_id: Int?,
    val message: String?
)
