/*
 * A district tied to its province by province_id, and toString returns only the description.
 */
package com.talsadex.talsadex_food.models.api

data class District(
    val id: String,
    val description: String,
    val province_id: String
) {
    override fun toString(): String {
        return description
    }

}
