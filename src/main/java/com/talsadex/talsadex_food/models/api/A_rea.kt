/*
 * Integer id, description and copies string, with a non-null printer and an integer active value.
 */
package com.talsadex.talsadex_food.models.api

data class A_rea(
    val id: Int,
    val description: String,
    val copies: String,
    val printer: String,
    val active: Int
)
