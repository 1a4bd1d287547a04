/*
 * Holds one line of a sale document as immutable values, pairing each referenced object (item,
 * price type, IGV affectation type) with its own id field.
 */
package com.talsadex.talsadex_food.models.api

import com.talsadex.talsadex_food.models.api.documents.PriceType

/**
 * Quantity is a String while the prices, totals and tax percentages are Doubles, so callers must
 * parse quantity before doing arithmetic; only IdLoteSelected and name_product_pdf may be null.
 */
data class SaleDocumentNoteItem(
    val IdLoteSelected: String?,
    val affectation_igv_type: AffectationIgvTypes,
    val affectation_igv_type_id: Int,
    val attributes: List<Any>,
    val document_id: Int,
    val id: Int,
    val item: Item,
    val item_id: Int,
    val name_product_pdf: String?,
    val percentage_igv: Double,
    val percentage_isc: Double,
    val percentage_other_taxes: Double,
    val price_type: PriceType,
    val price_type_id: String,
    val quantity: String,
    val total: Double,
    val total_base_igv: Double,
    val total_base_isc: Double,
    val total_base_other_taxes: Double,
    val total_charge: Double,
    val total_discount: Double,
    val total_igv: Double,
    val total_isc: Double,
    val total_other_taxes: Double,
    val total_plastic_bag_taxes: Double,
    val total_taxes: Double,
    val total_value: Double,
    val unit_price: Double,
    val unit_value: Double,
    val warehouse_id: Int
)
