/*
 * Login result: a success flag and a token that may be null.
 */
package com.talsadex.talsadex_food.models.api

data class LoginResponse(
    val success: Boolean,
    val token: String?
)
