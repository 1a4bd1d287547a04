/*
 * Holds an id, a description, an integer active flag and two timestamp strings, and any of them
 * may be null.
 */
package com.talsadex.talsadex_food.models.api

data class ReStatusTable(

   val id       : Int?,
   val description: String?,
   val active  : Int?,
   val created_at       : String?,
   val updated_at   : String?

)
