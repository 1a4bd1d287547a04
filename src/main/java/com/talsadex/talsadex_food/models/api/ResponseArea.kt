/*
 * Holds an API reply whose data field carries a list of Area.
 */
package com.talsadex.talsadex_food.models.api

data class ResponseArea (
    val data: List<Area>
)
