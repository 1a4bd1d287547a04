/*
 * Wraps a list of SaleNotes in a single data field.
 */
package com.talsadex.talsadex_food.models.api

data class SaleNoteResponse(
    val data: List<SaleNotes>
)
