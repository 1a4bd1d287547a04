/*
 * Department record keyed by id, whose toString returns only the description text.
 */
package com.talsadex.talsadex_food.models

data class Department(
    val id: String,
    val description: String
) {
    override fun toString(): String {
        return "$description"
    }
}
