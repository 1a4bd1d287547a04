/*
 * Holds one quotation record with customer, issue date and time, identifier, user and state;
 * totals are kept as strings.
 */
package com.talsadex.talsadex_food.models.api

data class Qotations(

    val customer_name: String,
    val customer_number: String,
    val date_of_issue: String,
    val time_of_issue: String,
    val identifier: String,
    val external_id : String,
    val total: String,
    val total_taxed: String,
    val total_igv: String,
    val user_name: String,
    val state_type_description: String

)
