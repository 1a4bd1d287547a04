/*
 * Bundles an establishment's sale and display flags with its own id and timestamps.
 */
package com.talsadex.talsadex_food.models.api

data class Conf (
    val id :Int,
    val establishment_id : Int,
    val direct_sale : Boolean,
    val pos_quick_sale : Boolean,
    val created_at :String?,
    val updated_at :String?,
    val company_address: Boolean?,
    val print_command : Boolean?,
    val show_discounts_payment : Boolean?,
    val show_payment_method: Boolean?,
    val sale_credit_notes: Boolean?
)
