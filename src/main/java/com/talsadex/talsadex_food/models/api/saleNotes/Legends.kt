/*
 * Immutable code-and-text pair; data class equality compares both fields.
 */
package com.talsadex.talsadex_food.models.api.saleNotes

data class Legends(
    val code: Int,
    val value: String
)
