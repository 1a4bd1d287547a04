/*
 * Wraps a list of Items under the data field; the list may be empty.
 */
package com.talsadex.talsadex_food.models.api

data class ItemsResponse(
    val data: List<Items>
)
