/*
 * Holds an id and description that may both be null, plus an Int active value.
 */
package com.talsadex.talsadex_food.models

data class CountryT (
    val id: String?,
    val description: String?,
    val active: Int
)
