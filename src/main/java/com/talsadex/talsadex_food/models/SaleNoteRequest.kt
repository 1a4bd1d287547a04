/*
 * Bundles everything describing one sale note into a single immutable value: issue metadata,
 * customer and establishment referenced only by numeric id, the sold items, payment boxes and a
 * flat set of Double totals. It holds no logic, so nothing here keeps the totals consistent with
 * the items; whoever builds it has to compute them. Optional fields default to null, zero or empty
 * lists, so callers only supply the required ones.
 */
package com.talsadex.talsadex_food.models

/**
 * As a data class, equals, hashCode and copy cover every property, and copy lets a caller change
 * one total or flag while keeping the rest. The List<Any> fields are untyped, so the compiler does
 * not check the shape of their elements.
 */
data class SaleNoteRequest(
    val promotion_id: Int? = null,
    val actions: Actions,
    val boxes: List<PaymentBox>,            // cajas de pago
    val id: Int? = null,

    val afectar_caja: Boolean,
    val restaurant: Boolean,
    val series_id: Int,
    val generate: Boolean,
    val prefix: String,
    val month: Int,
    val establishment_id: Int,             // SOLO ID de establecimiento
    val date_of_issue: String,
    val time_of_issue: String,

    val customer_id: Int,                  // cliente por ID
    val currency_type_id: String,
    val purchase_order: String? = null,

    val items: List<SaleItem>,

    val exchange_rate_sale: Double,
    val advances: Int = 0,
    val total_balance: Double,
    val total_advances: Double,
    val total_prepayment: Double,
    val total_charge: Double,
    val total_discount: Double,
    val total_exportation: Double,
    val total_free: Double,
    val total_taxed: Double,
    val total_unaffected: Double,
    val total_exonerated: Double,
    val total_igv: Double,
    val total_base_isc: Double,
    val total_isc: Double,
    val total_base_other_taxes: Double,
    val total_other_taxes: Double,
    val total_taxes: Double,
    val total_value: Double,
    val total: Double,
    val total_rounded: Double,
    val total_payment: Double,
    val tasadefault: Double,

    val operation_type_id: String? = null,
    val charges: List<Any> = emptyList(),
    val discounts: List<Any> = emptyList(),
    val attributes: List<Any> = emptyList(),
    val guides: List<Any> = emptyList(),
    val payments: List<Any> = emptyList(),

    val additional_information: String? = null,
    val apply_concurrency: Boolean,
    val type_period: String? = null,
    val quantity_period: Int,
    val automatic_date_of_issue: String? = null,
    val enabled_concurrency: Boolean,
    val license_plate: String? = null,

    val paid: Boolean,
    val user_id: Int,
    val observation: String? = null,
    val difference: Double,

    val type_payment: String,
    val num_cuota: Int,
    val amount: Double,
    val method_pay: String
)
