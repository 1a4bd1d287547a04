/*
 * Pairs a list of Sellers with a single Establishment; neither may be null.
 */
package com.talsadex.talsadex_food.models.api

data class PosTables (
    val sellers : List<Sellers>,
    val establishment : Establishment
)
