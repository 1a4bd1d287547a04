/*
 * Customer address entry where every field is non-null, with integer id and status.
 */
package com.talsadex.talsadex_food.models.api

data class AddressCustomer(
    val id: Int,
    val alias: String,
    val address: String,
    val reference: String,
    val telephone: String,
    val status: Int
)
