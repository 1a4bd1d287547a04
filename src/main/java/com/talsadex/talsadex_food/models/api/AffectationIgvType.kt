/*
 * String id with integer active, exportation and free fields plus a description.
 */
package com.talsadex.talsadex_food.models.api

data class AffectationIgvType(
    val id: String,
    val active: Int,
    val exportation: Int,
    val free: Int,
    val description: String
)
