/*
 * Holds an id, a description and three Int flags: active, exportation and free.
 */
package com.talsadex.talsadex_food.models.api

data class AffectationIgvTypes(
    val id: String,
    val active: Int,
    val description: String,
    val exportation: Int,
    val free: Int,
)
