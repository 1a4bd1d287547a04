/*
 * Plain data class holding one document type's id, description, integer active value and short
 * field.
 */
package com.talsadex.talsadex_food.models.api.documents

/**
 * Here short may be null, unlike in DocumentTypesNote.
 */
data class DocumentType(
    val active: Int,
    val description: String,
    val id: String,
    val short: String?
)
