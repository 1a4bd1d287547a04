/*
 * Pairs a success flag with a ResponseItemsCashTables payload in one response object.
 */
package com.talsadex.talsadex_food.models

data class ResponseItemsTables(
    val success: Boolean,
    val data: ResponseItemsCashTables
)
