/*
 * Pairs a required string id with a required string description.
 */
package com.talsadex.talsadex_food.models

data class IdentityDocumentType(
    val id:String,
    val description:String
)
