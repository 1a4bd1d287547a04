/*
 * Carries a success flag and a message, plus untyped JSON data that may be null.
 */
package com.talsadex.talsadex_food.models.api

import com.google.gson.JsonObject

data class RucResponse(
    val success: Boolean,
    val message: String,
    val data: JsonObject?
)
