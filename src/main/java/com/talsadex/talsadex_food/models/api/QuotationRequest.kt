/*
 * Holds the data for one quotation request: the customer and establishment it belongs to, when it
 * was issued, its line items, and totals and tax amounts that are already worked out.
 */
package com.talsadex.talsadex_food.models.api

/**
 * Callers must supply the ids, issue date and time, currency, payment method, prefix, exchange
 * rate, actions, items and every total. Optional text fields default to null, the untyped lists
 * default to empty, and the terms flag defaults to false. No total is derived or checked here, so
 * callers must compute the totals to match items before they build this object.
 */
data class QuotationRequest(
    val account_number: String? = null,

    val actions: Actions,
    val active_terms_condition: Boolean = false,
    val additional_information: String? = null,
    val attributes: List<Any> = emptyList(),
    val charges: List<Any> = emptyList(),
    val currency_type_id: String,
    val customer_id: Int,
    val date_of_due: String? = null,
    val date_of_issue: String,
    val delivery_date: String? = null,
    val description: String? = null,
    val discounts: List<Any> = emptyList(),
    val establishment_id: Int,
    val exchange_rate_sale: Double,
    val guides: List<Any> = emptyList(),
    val items: List<QuotationItem>,
    val operation_type_id: String? = null,
    val payment_method_type_id: String,
    val payments: List<Any> = emptyList(),
    val prefix: String,
    val purchase_order: String? = null,
    val sale_opportunity_id: String? = null,
    val shipping_address: String? = null,
    val terms_condition: String? = null,
    val time_of_issue: String,
    val total: Double,
    val total_base_isc: Double,
    val total_base_other_taxes: Double,
    val total_charge: Double,
    val total_discount: Double,
    val total_exonerated: Double,
    val total_exportation: Double,
    val total_free: Double,
    val total_igv: Double,
    val total_isc: Double,
    val total_other_taxes: Double,
    val total_prepayment: Double,
    val total_taxed: Double,
    val total_taxes: Double,
    val total_unaffected: Double,
    val total_value: Double
)
