/*
 * Carries a related sale note's id, number and identifier as immutable values.
 */
package com.talsadex.talsadex_food.models.api

data class SaleNoteRelated(
    val id: Int,
    val number: Int,
    val identifier: String
)
