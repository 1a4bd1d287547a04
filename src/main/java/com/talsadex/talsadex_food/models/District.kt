/*
 * Holds a district tied to a province by province_id; toString returns only the description, not
 * the id.
 */
package com.talsadex.talsadex_food.models

data class District (
    val id : String,
    val description : String,
    val province_id : String
) {
    override fun toString(): String {
        return description
    }
}
