/*
 * Holds a brand whose timestamps and user_id may be null, while id and name are required.
 */
package com.talsadex.talsadex_food.models.api

data class BrandT(
    val id:Int,
    val name:String,

    val created_at: String?,
    val updated_at: String?,
    val user_id: Int?
)
