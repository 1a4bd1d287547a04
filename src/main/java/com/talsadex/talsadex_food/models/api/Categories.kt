/*
 * Holds only a category id and name, without the optional icono and color that Category has.
 */
package com.talsadex.talsadex_food.models.api

data class Categories(
    val id: Int,
    val name: String,
)
