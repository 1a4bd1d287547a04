/*
 * Holds a unit record whose id is a nullable String, unlike the Int ids of the other classes.
 */
package com.talsadex.talsadex_food.models.api

data class ReUnitType(

    val id: String?,
    val active  : Int?,
    val symbol  : String?,
    val description: String?,
    val created_at : String?,
    val updated_at: String?
)
