/*
 * Holds one zone's numeric id, display name and whether it is active.
 */
package com.talsadex.talsadex_food.models

data class Zones(
    val id: Int,
    val name: String,
    val active: Boolean,
)
