/*
 * Carries every value of a sale note request as one immutable data class with no logic of its own.
 * Defaults fill in optional parts: the untyped lists start empty, nullable identifiers start null,
 * document_type_id is "80", printDocument is true and variation is false. The last two fields
 * support variations of an existing document.
 */
package com.talsadex.talsadex_food.models.api

/**
 * Defaults sit between required parameters, so callers should use named arguments; positional
 * calls would have to supply every earlier value. Leaving out discounts, for example, yields an
 * empty list rather than null. The List<Any> fields accept elements of any type, so nothing checks
 * their contents at compile time. As a data class it gets equals, hashCode and copy over all
 * properties, so copy(paid = true) changes one field and keeps the rest.
 */
data class SaleNoteRequest(
    val actions: Actions,
    val additional_information: String? = null,
    val advances: Int = 0,
    val all_ordens: Boolean,
    val afectar_caja: Boolean, // true => afecta caja, false => no afecta
    val amount_divider: Boolean?,
    val attributes: List<Any> = emptyList(),
    val boxes: List<PaymentBox>,
    val cash_id: Int,
    val charges: List<Any> = emptyList(),
    val currency_type_id: String,
    val customer_id: Int,
    val date_of_issue: String,
    val difference: Double,
    val discounts: List<Any> = emptyList(),
    val document_type_id: String = "80",
    val establishment_id: Int,
    val exchange_rate_sale: Double,
    val guides: List<Any> = emptyList(),
    val id: Int? = null,
    val is_split_payment: Boolean?,
    val is_split_payment_global: Boolean?,
    val is_divider_payment: Boolean?,
    val items: List<SaleItem>,
    val method_pay: String,
    val operation_type_id: String? = null,
    val orden_id: Int? = null,
    val paid: Boolean,
    val payments: List<Payments> = emptyList(),
    val prefix: String,
    val printDocument: Boolean? = true,
    val printerOn: Boolean,
    val promotion_id: Int? = null,
    val purchase_order: String? = null,
    val restaurant: Boolean,
    val series_id: Int,
    val subtotal: Double,
    val time_of_issue: String,
    val total: Double,
    val total_advances: Double,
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
    val total_prepayment: Double,
    val total_rounded: Double,
    val total_taxed: Double,
    val total_taxes: Double,
    val total_unaffected: Double,
    val total_value: Double,
    val user_id: Int,

    val generate: Boolean,
    val month: Int,
    val total_balance: Double,
    val tasadefault: Double,
    val apply_concurrency: Boolean,
    val type_period: String? = null,
    val quantity_period: Int,
    val automatic_date_of_issue: String? = null,
    val enabled_concurrency: Boolean,
    val license_plate: String? = null,
    val observation: String? = null,
    val type_payment: String,
    val num_cuota: Int,
    val amount: Double,

    // Campos para variación
    val variation: Boolean? = false,
    val variation_document_id: Int? = null
)
