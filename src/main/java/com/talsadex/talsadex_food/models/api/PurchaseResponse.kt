/*
 * Wraps a list of purchase records under a single data field.
 */
package com.talsadex.talsadex_food.models.api

data class PurchaseResponse(
    val data: List<Purchases>
)
