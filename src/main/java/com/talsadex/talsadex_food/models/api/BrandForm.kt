/*
 * Carries a brand's id and name, both of which are required.
 */
package com.talsadex.talsadex_food.models.api

data class BrandForm(
    val id:Int,
    val name: String
)
