/*
 * Wraps a list of Foods in a single data field.
 */
package com.talsadex.talsadex_food.models

data class FoodsResponse(
    val data: List<Foods>
)
