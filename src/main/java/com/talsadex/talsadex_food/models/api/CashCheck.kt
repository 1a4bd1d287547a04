/*
 * Holds a cash check result: a list of possibly null ItemCashCheck entries, the ordenes count, a
 * success flag and a total.
 */
package com.talsadex.talsadex_food.models.api

data class CashCheck(
    val items: List<ItemCashCheck?>,
    val ordenes: Int,
    val success: Boolean,
    val total: Double
)
