/*
 * Holds only a zone's id, name and active flag, without Zone's created_at and updated_at.
 */
package com.talsadex.talsadex_food.models.api

data class Zones(
    val id:Int,
    val name:String,
    val active:Boolean

)
