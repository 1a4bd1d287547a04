/*
 * Carries a bank's id and description, with no image field.
 */
package com.talsadex.talsadex_food.models.api

data class BanksForm(
    val id:Int,
    val description: String
)
