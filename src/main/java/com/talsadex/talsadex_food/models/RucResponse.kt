/*
 * Carries a success flag, a message and a nullable, untyped Gson JsonObject payload.
 */
package com.talsadex.talsadex_food.models

import com.google.gson.JsonObject

data class RucResponse(
    val success: Boolean,
    val message: String,
    val data: JsonObject?
)
