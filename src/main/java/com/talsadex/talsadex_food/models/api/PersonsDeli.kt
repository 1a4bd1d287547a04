/*
 * Person record with seller, promotion and address data; only promotion_active_id and
 * identity_document_type_code may be null, and students and addresses hold untyped elements.
 */
package com.talsadex.talsadex_food.models.api

data class PersonsDeli (
    val promotion_active_id : Int?,
    val students : List<Any>,
    val id : Int,
    val description : String,
    val name : String,
    val number : String,
    val identity_document_type_id : String,
    val identity_document_type_code : String?,
    val addressesCustomer : List<AddressCustomer>,
    val addresses : List<Any>,
    val address : String,
    val seller_id : Int,
    val telephone : String
)
