/*
 * Pairs a success flag with an optional message and cash id.
 */
package com.talsadex.talsadex_food.models.api

data class OpenCashFormResult(val success: Boolean, val message: String?, val cashId: Int?)
