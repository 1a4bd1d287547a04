/*
 * Pairs a non-null id with a non-null description; data-class equality compares both.
 */
package com.talsadex.talsadex_food.models.api

data class IdentityDocumentType(
    val id: String,
    val description: String
)
