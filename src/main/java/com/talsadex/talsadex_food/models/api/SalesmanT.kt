/*
 * Immutable salesman record whose id is a String, while user_id and establishment_id are Int.
 */
package com.talsadex.talsadex_food.models.api

data class SalesmanT(
    val id: String,
    val name: String,
    val documents: String,
    val telephone: String,
    val user_id: Int,
    val establishment_id: Int,
    val active: Int,
    val created_at: String,
    val updated_at: String
)
