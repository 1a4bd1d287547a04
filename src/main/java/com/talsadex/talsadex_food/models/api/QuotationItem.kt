/*
 * Holds one line of a quotation as plain immutable data: the referenced item and its id, quantity,
 * unit prices and every total, with rounded and unrounded pairs for base, IGV, taxes, value and
 * overall total. The class does no arithmetic itself, so callers must fill these totals
 * consistently.
 */
package com.talsadex.talsadex_food.models.api

/**
 * Omitted optional fields become null or zero, and list fields become empty. When omitted,
 * price_type_id is "01" and purchase_has_igv is true.
 */
data class QuotationItem(
    val IdLoteSelected: Int? = null,
    val affectation_igv_type: List<AffectationIgvType>,
    val affectation_igv_type_id: String? = null,
    val attributes: List<Any> = emptyList(),
    val charges: List<Any> = emptyList(),
    val currency_type_id: String? = null,
    val data_item_lot_group: List<Any> = emptyList(),
    val discounts: List<Any> = emptyList(),
    val input_unit_price_value: Double,
    val item: Item,
    val item_id: Int,
    val name_product_pdf: String? = null,
    val percentage_igv: Double? = null,
    val percentage_isc: Double? = null,
    val percentage_other_taxes: Double? = null,
    val price_type_id: String? = "01",
    val purchase_has_igv: Boolean = true,
    val purchase_unit_price: Double,
    val quantity: Double,
    val record_id: String? = null,
    val system_isc_type_id: String? = null,
    val total: Double,
    val total_base_igv: Double,
    val total_base_igv_without_rounding: Double,
    val total_base_isc: Double = 0.0,
    val total_base_other_taxes: Double = 0.0,
    val total_charge: Double = 0.0,
    val total_discount: Double = 0.0,
    val total_igv: Double,
    val total_igv_without_rounding: Double,
    val total_isc: Double = 0.0,
    val total_other_taxes: Double = 0.0,
    val total_plastic_bag_taxes: Double = 0.0,
    val total_taxes: Double,
    val total_taxes_without_rounding: Double,
    val total_value: Double,
    val total_value_without_rounding: Double,
    val total_without_rounding: Double,
    val unit_price: Double,
    val unit_value: Double,
    val warehouse_id: Int? = null,
)
