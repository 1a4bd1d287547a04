/*
 * Has the same six fields and types as UnitType, but it is a separate data class, so its instances
 * never equal UnitType instances.
 */
package com.talsadex.talsadex_food.models.api

data class UnitTypeT(val id: String,
                     val active:Int,
                     val symbol: String,
                     val description: String,
                     val created_at: String?,
                     val updated_at: String?)
