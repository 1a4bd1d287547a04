/*
 * Holds one food item with a mutable quantity and subtotal, defaulting to 1.0 and 0.0.
 */
package com.talsadex.talsadex_food.models.api

data class VariationRequest(
    val item: ItemFood,
    var quantity: Double = 1.0,
    var subtotal: Double = 0.0
)
