/*
 * Carries the same id and description as IdentityDocumentType, plus an Int active field.
 */
package com.talsadex.talsadex_food.models.api

data class IdentityDocumentTypeC(
    val id: String,
    val active: Int,
    val description: String
)
