/*
 * Carries every value of one sale document in an immutable data class: customer, establishment,
 * series and number, issue and due dates as strings, payment boxes and payments, line items, and
 * the tax and total amounts. It holds no logic, so callers fill it in one constructor call, and
 * only a few fields have defaults.
 */
package com.talsadex.talsadex_food.models.api

/**
 * As a data class, equality, hashing and copy() cover every property, and copy() is how one value
 * gets changed. Left out, id is null, operation_type_id is "0101", hotel and transport are empty
 * maps and variation is false. Amounts are Doubles, and nothing here checks that total matches its
 * parts.
 */
data class SaleDocumentRequest(
    val id: Int? = null,
    val all_ordens: Boolean?,
    val actions: Actions,
    val amount_divider: Boolean?,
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
    val is_split_payment: Boolean?,
    val is_divider_payment: Boolean?,
    val items: List<SaleItem>,
    val exchange_rate_sale: Double,
    val series_id: Int,
    val number: String,
    val subtotal: Double,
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
    val cash_id: Int?,
    val charges: List<Any?>,
    val discounts: List<Any?>,
    val attributes: List<Any?>,
    val legends: List<Any?>,
    val guides: List<Any?>,
    val payments: List<Payments>,
    val prepayments: List<Any?>,
    val fee: List<Any?>,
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
    val transport: Map<String, Any> = emptyMap(),
    val variation: Boolean = false
)
