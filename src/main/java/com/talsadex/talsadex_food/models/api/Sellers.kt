/*
 * Immutable seller record; commission_percentage is a Double, and created_at stays a String.
 */
package com.talsadex.talsadex_food.models.api

data class Sellers(
    val id: Int,
    val name: String,
    val establishment_description: String,
    val document: String,
    val commission_percentage: Double,
    val user_name: String,
    val created_at: String
)
