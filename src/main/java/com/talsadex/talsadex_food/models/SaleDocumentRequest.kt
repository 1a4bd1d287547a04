/*
 * Holds the full payload of one sale document as a single immutable value: who buys, where and
 * when it is issued, the payment boxes and sale items, every tax and total amount, and flags for
 * cash-register effect, printing and restaurant use. Nothing is computed here, so callers must
 * fill each total themselves, and no check ties the totals to the items.
 */
package com.talsadex.talsadex_food.models

/**
 * Only id, operation_type_id, hotel and transport have defaults, so every other field must be
 * passed. Dates and times are plain strings with no enforced format, and the List<Any> fields
 * accept elements of any type.
 */
data class SaleDocumentRequest(
    val id: Int? = null,
    val actions: Actions,
    val customer_id: Int,
    val establishment_id: Int,
    val date_of_issue: String,
    val time_of_issue: String,
    val boxes: List<PaymentBox>,
    val date_of_due: String,
    val currency_type_id: String,
    val operation_type_id: String = "0101",
    val payment_condition_id: String,
    val document_type_id: String?,

    val items: List<SaleItem>,
    val exchange_rate_sale: Double,
    val series_id: Int,
    val number: String,
    val total: Double,
    val total_value: Double,
    val total_igv: Double,
    val total_base_igv: Double,
    val total_discount: Double,
    val total_charge: Double,
    val total_exonerated: Double,
    val total_unaffected: Double,
    val total_free: Double,
    val total_taxed: Double,
    val total_exportation: Double,
    val total_base_isc: Double,
    val total_isc: Double,
    val total_base_other_taxes: Double,
    val total_other_taxes: Double,
    val total_plastic_bag_taxes: Double,
    val total_prepayment: Double,
    val total_taxes: Double,
    val total_payment: Double,
    val total_rounded: Double,
    val afectar_caja: Boolean,
    val generar_document: String,
    val method_pay: String?,
    val printerOn: Boolean,
    val restaurant: Boolean,
    val user_id: Int,
    val charges: List<Any>,
    val discounts: List<Any>,
    val attributes: List<Any>,
    val legends: List<Any>,
    val guides: List<Any>,
    val payments: List<Any>,
    val prepayments: List<Any>,
    val fee: List<Any>,
    val promotion_id: Int?,
    val orden_id: Int?,
    val purchase_order: String?,
    val observation: String?,
    val plate_number: String?,
    val additional_information: String?,
    val payment_method_type_id: String?,
    val affectation_type_prepayment: String?,
    val customer_address_id: Int?,
    val hotel: Map<String, Any> = emptyMap(),
    val transport: Map<String, Any> = emptyMap()
)
