/*
 * Carries a required socket string and an optional success flag that defaults to null when
 * omitted.
 */
package com.talsadex.talsadex_food.models.api

data class ConfigResponse (
    val success: Boolean? = null,
    val socket :String
)
