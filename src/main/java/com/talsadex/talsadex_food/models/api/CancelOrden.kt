/*
 * Holds an id, a pin string and a reason, all required and non-null.
 */
package com.talsadex.talsadex_food.models.api

data class CancelOrden(
    val id:Int,
    val pin:String,
    val reason:String
)
