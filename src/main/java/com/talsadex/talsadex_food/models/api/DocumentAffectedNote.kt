/*
 * Links document_id to affected_document_id, giving each its own series and integer number.
 */
package com.talsadex.talsadex_food.models.api

data class DocumentAffectedNote(
    val document_id: Int,
    val affected_document_id: Int,
    val series: String,
    val number: Int,
    val affected_series: String,
    val affected_number: Int
)
