/*
 * Carries a single success flag and holds no other result data.
 */
package com.talsadex.talsadex_food.models.api

data class DniResponse(
    val success: Boolean
)
