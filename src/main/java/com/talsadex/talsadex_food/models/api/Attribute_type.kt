/*
 * Holds an attribute type as a non-null string id and description.
 */
package com.talsadex.talsadex_food.models.api

data class Attribute_type (
    val id:String,
    val description: String
    )
