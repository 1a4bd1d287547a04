/*
 * Wraps a list of Persons in a single data field.
 */
package com.talsadex.talsadex_food.models.api

data class SupliersResponse(
    val data: List<Persons>
)
