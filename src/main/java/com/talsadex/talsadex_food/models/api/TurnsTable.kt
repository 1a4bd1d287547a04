/*
 * Holds one turn record: an integer id, its description, an integer turn_active value, and
 * nullable created_at and updated_at strings.
 */
package com.talsadex.talsadex_food.models.api

data class TurnsTable(val id:Int,
                      val turn_desc:String,
                      val turn_active:Int,
                      val created_at:String?,
                      val updated_at:String?)
