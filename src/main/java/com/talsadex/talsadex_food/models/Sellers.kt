/*
 * Holds one seller record with an Int id, a Double commission_percentage and text fields.
 */
package com.talsadex.talsadex_food.models

data class Sellers(
    val id: Int,
    val name: String,
    val establishment_description: String,
    val document: String,
    val commission_percentage: Double,
    val user_name: String,
    val created_at: String,
)
