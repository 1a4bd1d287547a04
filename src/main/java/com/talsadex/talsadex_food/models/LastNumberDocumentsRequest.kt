/*
 * Pairs an optional order id with a list of series.
 */
package com.talsadex.talsadex_food.models

data class LastNumberDocumentsRequest(
    val ordenId: Int?,
    val series: List<Serie>
)
