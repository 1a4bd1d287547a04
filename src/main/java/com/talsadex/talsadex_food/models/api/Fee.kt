/*
 * Immutable fee record; only id may be omitted, and it defaults to null.
 */
package com.talsadex.talsadex_food.models.api

data class Fee(
    val amount: Double,
    val currency_type_id: String,
    val date: String,
    val id: Int? = null
)
