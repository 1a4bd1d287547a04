/*
 * Like IdentityDocumentType, but id and description may be null, plus an integer active.
 */
package com.talsadex.talsadex_food.models

data class IdentityDocumentTypeT(
    val id: String?,
    val active: Int,
    val description: String?
)
