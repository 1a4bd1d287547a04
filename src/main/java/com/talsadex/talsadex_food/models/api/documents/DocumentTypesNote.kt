/*
 * Data class with the same four fields as DocumentType, but short is non-null.
 */
package com.talsadex.talsadex_food.models.api.documents

data class DocumentTypesNote(
    val active: Int,
    val description: String,
    val id: String,
    val short: String
)
