/*
 * Pairs a string id with a description, both non-null.
 */
package com.talsadex.talsadex_food.models.api

data class Account(
    val id: String,
    val description: String
)
