/*
 * Carries a login success flag and a token that may be null.
 */
package com.talsadex.talsadex_food.models

data class LoginResponse(
    val success: Boolean,
    val token: String?
)
