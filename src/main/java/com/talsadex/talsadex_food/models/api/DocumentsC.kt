/*
 * Holds three flags, one each for invoice, receipt and sale note.
 */
package com.talsadex.talsadex_food.models.api

data class DocumentsC(
    val invoice: Boolean,
    val receipt: Boolean,
    val sale_note: Boolean
)
