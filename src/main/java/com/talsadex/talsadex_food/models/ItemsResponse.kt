/*
 * Wraps a read-only list of Items in a single data field.
 */
package com.talsadex.talsadex_food.models

data class ItemsResponse(
    val data: List<Items>
)
