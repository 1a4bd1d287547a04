/*
 * Holds one record as an immutable value, with opening and closing dates and times, balances and
 * several ticket and report flags; the closing fields and file paths are nullable, so a record can
 * exist before it is closed.
 */
package com.talsadex.talsadex_food.models.api

/**
 * Balances are mixed: beginning_balance and income are strings while final_balance is a Double, so
 * arithmetic across them needs conversion first.
 */
data class Record(
    val is_loading_report: Boolean,
    val has_ticket: Boolean,
    val has_a4: Boolean,
    val has_a4_usd: Boolean,
    val path_ticket_url: String?,
    val has_ticket_usd: Boolean,
    val path_ticket_url_usd: String?,
    val from_cash: Boolean,
    val tab_single: Boolean,
    val pharmacy_info: Any?,
    val principal: Boolean,
    val group_code: String?,
    val id: Int,
    val user_id: Int,
    val user: String,
    val date_opening: String,
    val time_opening: String,
    val opening: String,
    val date_closed: String?,
    val time_closed: String?,
    val closed: String?,
    val beginning_balance: String,
    val final_balance: Double,
    val income: String,
    val expense: String?,
    val filename: String?,
    val state: Boolean,
    val state_description: String,
    val reference_number: String,
    val counter: List<Any>,
    val stock_file: Any?,
    val active: Int
)
