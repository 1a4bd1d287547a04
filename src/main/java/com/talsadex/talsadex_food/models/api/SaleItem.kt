/*
 * Holds one line of a sale as plain immutable data: the product, its quantity and prices, the IGV,
 * ISC and other-tax percentages and amounts, the rounded totals and their unrounded counterparts,
 * and the order, cash and warehouse it belongs to. No method computes or checks anything, so every
 * total must already agree with the quantity and prices when the object is built.
 */
package com.talsadex.talsadex_food.models.api

/**
 * Fields without defaults must always be passed, while tax, charge and discount fields left out
 * start at zero or an empty list. As a data class it compares by all fields and gives copy() for
 * changing single values. amount_plastic_bag_taxes is a String, unlike the other amounts, which
 * are Double.
 */
data class SaleItem(
    val item_id: Int,
    val affectation_igv_type_id: String,
    val affectation_igv_type: AffectationIgvType,
    val attributes: List<Any> = emptyList(),                    // attributes = [],
    val charges: List<Any> = emptyList(),                       // charges = [],
    val currency_type_id: String = "PEN",                       // currency_type_id = "PEN",
    val discounts: List<Any> = emptyList(),                     // discounts = [],
    val description: String,
    val input_unit_price_value: Double,
    val item: ItemModel,
    val percentage_igv: Int,
    val percentage_isc: Int = 0,                                // percentage_isc = 0,
    val percentage_other_taxes: Int = 0,                        // percentage_other_taxes = 0,
    val price_type_id: String = "01",                           // price_type_id = "01",
    val purchase_unit_price: Double = 0.0,                      // purchase_unit_price = 0,
    val quantity: Double,
    val total: Double,
    val total_base_igv: Double,
    val total_base_isc: Double = 0.0,                           // total_base_isc = 0,
    val total_base_other_taxes: Double = 0.0,                   // total_base_other_taxes = 0,
    val total_charge: Double = 0.0,                             // total_charge = 0,
    val total_discount: Double = 0.0,                           // total_discount = 0,
    val total_igv: Double,
    val total_isc: Double = 0.0,                                // total_isc = 0,
    val total_other_taxes: Double = 0.0,                        // total_other_taxes = 0,
    val total_taxes: Double,
    val total_value: Double,
    val unit_price: Double,
    val unit_value: Double,
    val warehouse_id: Int,
    val name_product_pdf: String?,
    val record_id: String?,
    val data_item_lot_group: String? = null,
    val amount_plastic_bag_taxes: String,
    val purchase_has_igv: Int,
    val total_base_igv_without_rounding: Double,
    val total_igv_without_rounding: Double,
    val total_taxes_without_rounding: Double,
    val total_value_without_rounding: Double,
    val promotions_items: Int? = 0,
    val total_without_rounding: Double,
    val system_isc_type_id: String? = null,                     // system_isc_type_id = null,
    val orden_id: Int,
    val cash_id: Int,
    val from_unit_type_id: Int? = null,
    val from_unit_type_id_desc: String? = null,
    val has_color_size: Int,
)
