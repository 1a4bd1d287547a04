/*
 * Value holding an observation's active flag, its text and an optional item id.
 */
package com.talsadex.talsadex_food.models

data class SendObservation(
    val active: Int,
    val description: String,
    val item_id: Int?
)
