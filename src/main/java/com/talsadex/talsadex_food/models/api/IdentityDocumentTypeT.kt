/*
 * Matches IdentityDocumentTypeC's fields, but callers must check id and description for null
 * before use.
 */
package com.talsadex.talsadex_food.models.api

data class IdentityDocumentTypeT(
    val id: String?,          // <-- nullable
    val active: Int,
    val description: String?  // <-- nullable
)
