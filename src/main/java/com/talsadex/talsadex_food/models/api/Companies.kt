/*
 * Holds a company's names, number, logo strings and two soap ids, each a non-null String.
 */
package com.talsadex.talsadex_food.models.api

data class Companies (
    val app_name :String,
    val name : String,
    val number : String,
    val trade_name : String,
    val logo : String,
    val document_logo : String,
    val soap_type_id : String,
    val soap_send_id : String
)
