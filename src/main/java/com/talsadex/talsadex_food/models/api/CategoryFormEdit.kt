/*
 * Holds edit form data where all three fields are optional and default to null, so any subset can
 * be set.
 */
package com.talsadex.talsadex_food.models.api

data class CategoryFormEdit(
    val id: Int? = null,
    val name: String? = null,
    val icono: String? = null
)
