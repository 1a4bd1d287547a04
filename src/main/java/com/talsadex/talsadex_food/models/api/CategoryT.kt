/*
 * Has the same fields as CategoryFoods, except that icono here may also be null.
 */
package com.talsadex.talsadex_food.models.api

data class CategoryT(
    val id: Int,
    val name: String,
    val identifier: String?,
    val icono: String?,
    val pos_drag: Int,
    val user_id: Int,
    val active: Int,
    val show_count_pos: Boolean,
    val images: String?
)
