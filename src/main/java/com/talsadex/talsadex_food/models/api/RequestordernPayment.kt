/*
 * Carries a customer id, an id and a Document together as one value.
 */
package com.talsadex.talsadex_food.models.api

data class RequestordernPayment(
    val customer_id: Int,
    val id: Int,
    val document: Document
)
