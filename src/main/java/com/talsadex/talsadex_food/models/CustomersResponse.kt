/*
 * Response wrapper that holds a list of Persons directly under data.
 */
package com.talsadex.talsadex_food.models

data class CustomersResponse(
    val data: List<Persons>
)
