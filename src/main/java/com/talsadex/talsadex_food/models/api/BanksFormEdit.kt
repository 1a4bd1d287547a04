/*
 * Both fields are nullable and default to null, so an empty instance can be built.
 */
package com.talsadex.talsadex_food.models.api

data class BanksFormEdit(
    val id: Int? = null,
    val description: String?=null
)
