/*
 * One customer record in which only id is required and every text field may be null.
 */
package com.talsadex.talsadex_food.models.api

data class CustomerVariation(
    val id: Int,
    val description: String?,
    val name: String?,
    val number: String?,
    val identity_document_type_id: String?,
    val identity_document_type_code: String?,
    val phone: String?
)
