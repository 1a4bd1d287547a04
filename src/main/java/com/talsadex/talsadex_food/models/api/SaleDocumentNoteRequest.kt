/*
 * Carries one request to issue a credit or debit note against an existing sale document, with the
 * affected document, customer, series, dates, note type and description, line items and a full set
 * of totals.
 */
package com.talsadex.talsadex_food.models.api

/**
 * As a data class it gets equals, hashCode and copy over every property. Only
 * additional_information has a default, so purchase_order must still be passed even though it may
 * be null. Nothing here checks that the Double totals add up.
 */
data class SaleDocumentNoteRequest(
    val actions: Actions,
    val additional_information: String? = null,

    val afectar_caja: Boolean,

    val affect_cash: Boolean,

    val affected_document_id: Int,
    val currency_type_id: String,
    val customer_id : Int,
    val date_of_due: String,
    val date_of_issue: String,
    val document_type_id: String,
    val establishment_id: Int,
    val exchange_rate_sale: Double,
    val items: List<SaleDocumentNoteItem>,
    val note_credit_or_debit_type_id: String,
    val note_description : String,
    val number: String,
    val operation_type_id: String,
    val purchase_order: String?,
    val series_id: Int,
    val time_of_issue: String,

    val total: Double,
    val total_base_igv: Double,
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
    val total_payment: Double,
    val total_plastic_bag_taxes: Double,
    val total_prepayment: Double,
    val total_rounded: Double,
    val total_taxed: Double,
    val total_taxes: Double,
    val total_unaffected: Double,
    val total_value: Double,
    val user_id : Int,
)
