/*
 * Data class for one document within a split-payment group, holding its series and number, state
 * and void details, plus optional credit-note and sale-note references.
 */
package com.talsadex.talsadex_food.models.api.documents

/**
 * The credit-note fields, document_id and sale_note_id may all be null, and total is a String
 * rather than a number.
 */
data class DocumentsSplit(
    val credit_note_full_number: String?,
    val credit_note_id: Int?,
    val credit_note_number: String?,
    val credit_note_series: String?,
    val document_id: Int?,
    val document_type: String,
    val document_type_id: String,
    val id: Int,
    val number: Int,
    val sale_note_id: Int?,
    val series: String,
    val split_payment_group_id: Int,
    val state_type_description: String,
    val state_type_id: String,
    val total: String,
    val void_action: String,
    val void_action_label: String,
    val void_state: String
)
