/*
 * Wraps a list of Record values under a single data property.
 */
package com.talsadex.talsadex_food.models.api

data class RecordResponse(
    val data: List<Record>
)
