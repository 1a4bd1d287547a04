/*
 * Pairs an integer document id with the isNoteSale flag.
 */
package com.talsadex.talsadex_food.models.api

data class Document(
    val id: Int,
    val isNoteSale: Boolean
)
