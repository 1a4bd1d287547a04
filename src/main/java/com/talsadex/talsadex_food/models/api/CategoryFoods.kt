/*
 * Holds a category with its ordering (pos_drag), its user_id and its flags; identifier and images
 * may be null, but icono may not.
 */
package com.talsadex.talsadex_food.models.api

data class CategoryFoods(
    val id: Int,
    val name: String,
    val identifier: String?,
    val icono: String,
    val pos_drag: Int,
    val user_id: Int,
    val active: Int,
    val show_count_pos: Boolean,
    val images: String?
)
