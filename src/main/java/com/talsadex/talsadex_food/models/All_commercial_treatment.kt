/*
 * Immutable data class pairing a string id with its description.
 */
package com.talsadex.talsadex_food.models

data class All_commercial_treatment(
    val id: String,
    val description: String
)
