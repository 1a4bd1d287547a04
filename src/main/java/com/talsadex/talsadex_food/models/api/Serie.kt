/*
 * Describes one Serie record, keeping created_at and updated_at as nullable strings, not parsed
 * dates.
 */
package com.talsadex.talsadex_food.models.api

data class Serie(
    val id: Int,
    val establishment_id: Int,
    val document_type_id: String,
    val number: String,
    val contingency: Int,
    val created_at: String?,
    val updated_at: String?
)
