/*
 * Wraps a list of Foods in one data field; the list itself is never null.
 */
package com.talsadex.talsadex_food.models.api

data class FoodsResponse(
    val data: List<Foods>
)
