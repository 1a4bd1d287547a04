/*
 * Area record whose printer, timestamps and establishment_id may be null, while copies is kept as
 * a string.
 */
package com.talsadex.talsadex_food.models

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
