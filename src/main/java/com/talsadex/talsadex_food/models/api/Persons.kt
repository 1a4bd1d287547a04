/*
 * Immutable person record in which every field, including the document type id, is non-null.
 */
package com.talsadex.talsadex_food.models.api

data class Persons (
    val id : Int,
    val name : String,
    val number : String,
    val telephone : String,
    val address : String,
    val identity_document_type_id : String
)
