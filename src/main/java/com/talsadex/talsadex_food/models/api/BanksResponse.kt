/*
 * Wraps a list of Banks under a single data field.
 */
package com.talsadex.talsadex_food.models.api

data class BanksResponse(
    val data:List<Banks>
)
