/*
 * Pairs a non-null string id with a non-null description; equality compares both.
 */
package com.talsadex.talsadex_food.models

data class Country (
    val id: String,
    val description: String

)
