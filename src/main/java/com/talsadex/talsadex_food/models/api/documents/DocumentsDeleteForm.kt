/*
 * Data class bundling a boolean force_group_void with two strings, motivo and reason_to_void.
 */
package com.talsadex.talsadex_food.models.api.documents

data class DocumentsDeleteForm(
    val force_group_void: Boolean,
    val motivo: String,
    val reason_to_void: String
)
