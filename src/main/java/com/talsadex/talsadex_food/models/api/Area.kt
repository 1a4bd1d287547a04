/*
 * Area with an optional printer; selected is mutable and starts false, and search_print defaults
 * to true.
 */
package com.talsadex.talsadex_food.models.api

data class Area(
    val id: Int,
    val active: Int,
    val description: String,
    val printer: String? = null,
    var selected: Boolean = false,
    val search_print: Boolean = true
)
