package com.talsadex.talsadex_food.models

/**
 * Amounts stay as strings, so parse total, total_taxed and total_igv before doing arithmetic.
 * Field names must keep the JSON's snake_case keys.
 */
data class SaleNotes(
    val customer_name: String,
    val customer_number: String,
    val date_of_issue: String,     // fecha de emisión
    val time_of_issue: String,
    val full_number: String,
    val external_id: String,
    val total: String,             // total del comprobante
    val total_taxed: String,
    val total_igv: String,
    val user_name: String,
    val state_type_description: String // nombre del estado
)
