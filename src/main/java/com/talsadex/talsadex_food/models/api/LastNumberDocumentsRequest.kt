/*
 * Pairs an optional order id with the series to query.
 */
package com.talsadex.talsadex_food.models.api

data class LastNumberDocumentsRequest(
    val ordenId: Int?,
    val series: List<Serie>
)
