/*
 * Groups a cash session's balances, opening and closing dates and times, shift and user.
 */
package com.talsadex.talsadex_food.models.api

/**
 * Id, reference number, dates, times and final balance may be null; the other fields are required.
 */
data class OpenCashForm(
    val beginning_balance: String,
    val date_closed: String?,
    val date_opening: String?,
    val final_balance: Double?,
    val id: Int?,
    val income: Int,
    val reference_number: String?,
    val state: Boolean,
    val time_closed: String?,
    val time_opening: String?,
    val turn_id: Int,
    val user_id: Int
)
