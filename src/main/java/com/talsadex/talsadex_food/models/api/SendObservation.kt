/*
 * Immutable observation value whose item_id may be null, unlike its Int active field.
 */
package com.talsadex.talsadex_food.models.api

data class SendObservation(
    val active: Int,
    val description: String,
    val item_id:Int?,
)
