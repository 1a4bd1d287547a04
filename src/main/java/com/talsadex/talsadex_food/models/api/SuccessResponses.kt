/*
 * Carries a success flag together with its message text.
 */
package com.talsadex.talsadex_food.models.api

data class SuccessResponses (
    val success: Boolean,
    val message: String
)
