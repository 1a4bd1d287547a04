/*
 * Pairs an order id and a customer id with a Document; all three are required and non-null.
 */
package com.talsadex.talsadex_food.models.api

data class OrderPayment(
    val ordenId: Int,
    val customer_id: Int,
    val document: Document
)
