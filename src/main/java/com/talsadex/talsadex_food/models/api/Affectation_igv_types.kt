/*
 * Like AffectationIgvType without exportation and free, holding only id, active and description.
 */
package com.talsadex.talsadex_food.models.api

data class Affectation_igv_types(
    val id: String,
    val active: Int,
    val description: String
)
