/*
 * Id and name are nullable and default to null, so either can be omitted.
 */
package com.talsadex.talsadex_food.models.api

data class BrandFormEdit(
    val id: Int? = null,
    val name: String?=null
)
