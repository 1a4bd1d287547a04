/*
 * Holds a brand with string timestamps and a nullable integer active flag.
 */
package com.talsadex.talsadex_food.models.api

data class BrandFood(
    val id:Int,
    val name: String,
    val created_at:String,
    val updated_at:String,
    val active:Int?
)
