/*
 * Has the same fields as ItemType, yet is a separate class, so the two can't stand in for each
 * other.
 */
package com.talsadex.talsadex_food.models.api

data class ItemTypeT(
    val id: String,
    val description: String
)
