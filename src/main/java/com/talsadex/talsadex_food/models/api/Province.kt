/*
 * Holds one province tied to a department id; toString returns just its description.
 */
package com.talsadex.talsadex_food.models.api

data class Province(
    val id: String, // "0601"
    val description: String, // "ABANCAY"
    val department_id: String
){
    override fun toString(): String {
        return description
    }
}
