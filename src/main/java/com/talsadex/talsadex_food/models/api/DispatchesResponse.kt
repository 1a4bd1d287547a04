/*
 * Holds a list of Dispatches, which cannot be null, in a property named data.
 */
package com.talsadex.talsadex_food.models.api

data class DispatchesResponse(
    val data: List<Dispatches>
)
