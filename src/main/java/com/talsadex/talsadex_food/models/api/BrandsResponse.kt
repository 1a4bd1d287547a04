/*
 * Wraps a list of Brands under a single data field.
 */
package com.talsadex.talsadex_food.models.api

data class BrandsResponse(
    val data:List<Brands>
)
