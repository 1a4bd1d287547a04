/*
 * Holds one sale note as an immutable record: identifiers, issue date and time as text, customer
 * data, tax and payment totals, state and linked group ids.
 */
package com.talsadex.talsadex_food.models.api

/**
 * Every amount is a String, so callers must parse it before any arithmetic; only orden_id may be
 * null, and documents is an untyped List<Any>.
 */
data class SaleNotes(
    val id: Int,
    val document_type_id: String,
    val soap_type_id: String,
    val external_id: String,
    val date_of_issue: String,
    val time_of_issue: String,
    val identifier: String,
    val full_number: String,
    val customer_name: String,
    val customer_number: String,
    val currency_type_id: String,
    val total_exportation: String,
    val total_free: String,
    val total_unaffected: String,
    val total_exonerated: String,
    val total_taxed: String,
    val total_igv: String,
    val group_id: Int,
    val group_ids: List<Int>,
    val orden_id: Int?,
    val total: String,
    val total_rounded: String,
    val total_payment: String,
    val state_type_id: String,
    val state_type_description: String,
    val btn_show_contract: Boolean,
    val advances: String,
    val documents: List<Any>,
    val user_name: String,
    val quotation_number_full: String,
    val number_full: String
)
