/*
 * Holds form data for a category: id and name must be given, and icono defaults to null.
 */
package com.talsadex.talsadex_food.models.api

data class CategoryForm(
    val id: Int,
    val name: String,
    val icono: String? =null
)
