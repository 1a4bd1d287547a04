/*
 * Holds a named record whose active flag is a nullable Boolean rather than an Int.
 */
package com.talsadex.talsadex_food.models.api

data class ReZone(
    val id: Int?,
    val name  : String?,
    val active: Boolean?,
    val created_at: String?,
    val updated_at: String?,
    val establishment_id:Int?

)
