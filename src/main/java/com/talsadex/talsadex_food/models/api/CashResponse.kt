/*
 * Carries a succes flag together with an integer cash_id in one value.
 */
package com.talsadex.talsadex_food.models.api

data class CashResponse(
    val succes: Boolean,
    val cash_id: Int
)
