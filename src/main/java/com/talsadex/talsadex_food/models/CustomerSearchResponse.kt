/*
 * Search result wrapper that pairs a success flag with the customers payload.
 */
package com.talsadex.talsadex_food.models

data class CustomerSearchResponse(
    val success: Boolean,
    val data: CustomersData
)
