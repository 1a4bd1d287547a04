/*
 * Wraps a list of Persons and serves as CustomerSearchResponse's data payload.
 */
package com.talsadex.talsadex_food.models

data class CustomersData(
    val customers: List<Persons>
)
