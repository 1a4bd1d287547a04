/*
 * Pairs a balance held as a String with a success flag.
 */
package com.talsadex.talsadex_food.models.api

data class FinalBalance(val final_balance: String, val success: Boolean)
