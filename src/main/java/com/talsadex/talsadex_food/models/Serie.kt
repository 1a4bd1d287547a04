/*
 * Holds one series record: establishment id, document type, number, contingency value and optional
 * timestamps.
 */
package com.talsadex.talsadex_food.models

data class Serie(
    val id: Int,
    val establishment_id: Int,
    val document_type_id: String,
    val number: String,
    val contingency: Int,
    val created_at: String?,
    val updated_at: String?
)
