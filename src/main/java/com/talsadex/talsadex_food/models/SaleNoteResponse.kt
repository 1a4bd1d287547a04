/*
 * Wraps a list of SaleNotes records, with no success flag or message.
 */
package com.talsadex.talsadex_food.models

data class SaleNoteResponse(

    val data: List<SaleNotes>
)
