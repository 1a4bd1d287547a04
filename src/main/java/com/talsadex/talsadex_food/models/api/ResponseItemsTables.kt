/*
 * Wraps ResponseItemsCashTables with a success flag, and data itself is non-null.
 */
package com.talsadex.talsadex_food.models.api

data class ResponseItemsTables (
    val success: Boolean,
    val data: ResponseItemsCashTables
)
