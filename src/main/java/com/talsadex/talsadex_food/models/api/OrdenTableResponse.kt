/*
 * Wraps a list of OrdenTable values under the single property data.
 */
package com.talsadex.talsadex_food.models.api

data class OrdenTableResponse(
    val data: List<OrdenTable>
)
