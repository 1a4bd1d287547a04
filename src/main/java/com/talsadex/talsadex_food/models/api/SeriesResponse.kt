/*
 * Wraps a list of Serie values under a single series property.
 */
package com.talsadex.talsadex_food.models.api

data class SeriesResponse(
    val series: List<Serie>
)
