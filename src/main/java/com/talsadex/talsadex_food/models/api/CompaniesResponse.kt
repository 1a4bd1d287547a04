/*
 * Wraps exactly one Companies value under the data field.
 */
package com.talsadex.talsadex_food.models.api

data class CompaniesResponse (
    val data:  Companies
)
