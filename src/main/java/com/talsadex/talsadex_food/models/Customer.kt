/*
 * Customer record combining identity, document type, and optional contact and location details.
 */
package com.talsadex.talsadex_food.models

/**
 * Fields typed with ? accept null, while id, name, number, document type id and selected cannot.
 */
data class Customer(
    val id: Int,
    val description: String,
    val name: String,
    val number: String,
    val identity_document_type_id: String,
    val identity_document_type_code: String?, // Puede ser nullable
    val address: String?,
    val telephone: String?,
    val email: String?,
    val country_id: String?,
    val district_id: String?,
    val selected: Boolean
)
