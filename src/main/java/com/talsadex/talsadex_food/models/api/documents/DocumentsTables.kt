/*
 * Bundles four lookup lists: note document types, credit and debit note types, and series.
 */
package com.talsadex.talsadex_food.models.api.documents

data class DocumentsTables(
    val document_types_note: List<DocumentTypesNote>,
    val note_credit_types: List<NoteCreditTypes>,
    val note_debit_types: List<NoteDebitTypes>,
    val series: List<Series>
)
