/*
 * Describes one vehicle by plate number, model, brand and creation timestamp.
 */
package com.talsadex.talsadex_food.models.api

data class Transport(
    val id: Int,
    val plate_number: String,
    val model: String,
    val brand: String,
    val created_at: String
)
