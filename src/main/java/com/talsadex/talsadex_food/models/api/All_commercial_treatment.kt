/*
 * Pairs a non-null String id with its non-null description.
 */
package com.talsadex.talsadex_food.models.api

data class All_commercial_treatment(
    val id: String,
    val description: String,
)
