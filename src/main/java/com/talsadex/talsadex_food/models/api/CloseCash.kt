/*
 * Holds bill_series with values typed Any, string counter entries, difference text, final_balance
 * and id.
 */
package com.talsadex.talsadex_food.models.api

data class CloseCash (
    val bill_series: Map<String, Any>,
    val counter: Map<String, String>,
    val difference: String,
    val final_balance: Double ,
    val id: Int
)
