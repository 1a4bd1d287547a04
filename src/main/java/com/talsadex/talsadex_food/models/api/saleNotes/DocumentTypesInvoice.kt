/*
 * Immutable record of an invoice document type, compared field by field.
 */
package com.talsadex.talsadex_food.models.api.saleNotes

data class DocumentTypesInvoice(
    val active: Int,
    val description: String,
    val id: String,
    val short: String
)
