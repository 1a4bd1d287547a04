/*
 * Wraps a search reply as a success flag paired with its ItemsData payload.
 */
package com.talsadex.talsadex_food.models.api

data class ItemSearchResponse(
    val success: Boolean,
    val data: ItemsData
)
