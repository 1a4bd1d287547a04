/*
 * Holds a success flag; message and id may each be null.
 */
package com.talsadex.talsadex_food.models.api

data class SendOrdenResult(
    val success: Boolean,
    val message: String?,
    val id: Int?
)
