/*
 * Wraps a list of Dispatches records in one data field.
 */
package com.talsadex.talsadex_food.models

data class DispatchesResponse (
    val data : List<Dispatches>
)
