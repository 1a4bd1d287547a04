/*
 * Holds a single Boolean success flag and no other data.
 */
package com.talsadex.talsadex_food.models

data class DniResponse(
    val success: Boolean,
)
