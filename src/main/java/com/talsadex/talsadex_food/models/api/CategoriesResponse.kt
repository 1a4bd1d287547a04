/*
 * Wraps a list of Category values under the single field named data.
 */
package com.talsadex.talsadex_food.models.api

data class CategoriesResponse(
    val data: List<Category>
)
