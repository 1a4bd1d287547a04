/*
 * Holds a category's id and name; icono and color are optional and default to null when not given.
 */
package com.talsadex.talsadex_food.models.api

data class Category(
    val id: Int,
    val name: String,
    val icono: String? = null,
    val color: String? = null
)
