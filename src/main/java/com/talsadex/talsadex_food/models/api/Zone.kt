/*
 * Holds one zone; unlike Zones, it also carries nullable created_at and updated_at strings.
 */
package com.talsadex.talsadex_food.models.api

data class Zone(
    val id:Int,
    val name:String,
    val active:Boolean,
    val created_at:String?,
    val updated_at:String?

)
