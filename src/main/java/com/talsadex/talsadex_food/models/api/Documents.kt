/*
 * Holds one document record with customer, issue, numbering and state fields, plus lists of
 * affected notes and related sale notes.
 */
package com.talsadex.talsadex_food.models.api

data class Documents(
    val id: Int,
    val customer_name: String,
    val customer_number: String,
    val date_of_issue: String,
    val time_of_issue: String,
    val full_number: String,
    val external_id: String,
    val total: String,
    val total_taxed: String,
    val total_igv: String,
    val user_name: String,
    val state_type_description: String,
    val document_type_id: String,
    val document_affected_notes: List<DocumentAffectedNote>,
    val sale_note_related: List<SaleNoteRelated>,
    val group_payment_id: Int?,
    val group_ids: List<Int>,
    val orden_id: Int?
)
