/*
 * Holds a warehouse's required integer id and description; equality compares both values.
 */
package com.talsadex.talsadex_food.models.api

data class Warehouse (
    val id: Int,
    val description: String
)
