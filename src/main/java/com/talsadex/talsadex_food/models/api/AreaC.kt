/*
 * Area variant where every field except id and description is nullable, establishment_id being an
 * Int.
 */
package com.talsadex.talsadex_food.models.api

data class AreaC(
    val id: Int,
    val description: String,
    val copies: String?,
    val printer: String?,
    val active: Int?,
    val created_at: String?,
    val updated_at: String?,
    val search_print: Boolean?,
    val establishment_id: Int?
)
