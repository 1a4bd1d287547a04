/*
 * One dispatch record made of nine non-null strings, dates included, so data-class equality
 * compares every field as text.
 */
package com.talsadex.talsadex_food.models.api

data class Dispatches(
    val customer_name: String,
    val customer_number: String,
    val date_of_issue: String,
    val number: String,
    val external_id: String,
    val user_name: String,
    val date_of_shipping: String,
    val state_type_description: String,
    val created_at: String
)
