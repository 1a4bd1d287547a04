/*
 * Wraps a list of Serie records under a single series field.
 */
package com.talsadex.talsadex_food.models

data class SeriesResponse(
    val series: List<Serie>
)
