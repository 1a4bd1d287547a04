/*
 * Holds a list of Persons, which cannot be null, in a property named data.
 */
package com.talsadex.talsadex_food.models.api

data class CustomersResponse(
    val data: List<Persons>
)
