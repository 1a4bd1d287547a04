/*
 * Pairs a string id with a description, and toString returns only the description.
 */
package com.talsadex.talsadex_food.models.api

data class Department(
    val id: String,
    val description: String
) {
    override fun toString(): String {
        return description
    }
}
