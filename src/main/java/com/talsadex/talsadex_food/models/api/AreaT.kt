/*
 * Same fields as AreaC, but copies, active and search_print are non-null, and establishment_id is
 * a nullable String.
 */
package com.talsadex.talsadex_food.models.api

data class AreaT(
    val id: Int,
    val description: String,
    val copies: String,
    val printer: String?,
    val active: Int,
    val created_at: String?,
    val updated_at: String?,
    val search_print: Boolean,
    val establishment_id: String?
)
