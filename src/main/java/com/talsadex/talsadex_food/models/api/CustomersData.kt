/*
 * Holds a list of Persons, which cannot be null, in a property named customers.
 */
package com.talsadex.talsadex_food.models.api

data class CustomersData(
    val customers: List<Persons>
)
