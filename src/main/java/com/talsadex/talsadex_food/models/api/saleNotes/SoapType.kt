/*
 * Pairs a SoapType id with its description, both kept as non-null strings.
 */
package com.talsadex.talsadex_food.models.api.saleNotes

data class SoapType(
    val description: String,
    val id: String
)
