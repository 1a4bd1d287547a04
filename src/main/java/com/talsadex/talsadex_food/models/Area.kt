/*
 * Integer id and description; printer is nullable and defaults to null when omitted.
 */
package com.talsadex.talsadex_food.models

data class Area(
    val id: Int,
    val description: String,
    val printer: String? = null,
    )
