/*
 * Wraps a list of OrdenT values under the single property ordens.
 */
package com.talsadex.talsadex_food.models.api

data class OrdenTResponse(
    val ordens: List<OrdenT>
)
