/*
 * Pairs a default food item with an integer quantity, defaulting to 1, and customer variations,
 * defaulting to an empty list.
 */
package com.talsadex.talsadex_food.models.api

data class VariationResponse(
    val customers_variation: List<CustomerVariation> = listOf(),
    val item_default: ItemFood,
    val quantity: Int = 1
)
