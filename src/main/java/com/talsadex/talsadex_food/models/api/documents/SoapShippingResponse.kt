/*
 * Result of a SOAP shipping call: code, description, sent flag and an untyped notes list.
 */
package com.talsadex.talsadex_food.models.api.documents

data class SoapShippingResponse(
    val code: String,
    val description: String,
    val notes: List<Any>,
    val sent: Boolean
)
