/*
 * Holds a brand as an id and a name only.
 */
package com.talsadex.talsadex_food.models.api

data class Brands(
    val id:Int,
    val name:String
)
