/*
 * Holds one line of a credit note as an immutable value: the item, its quantity and price, and
 * each of its tax and total amounts. As a data class it gets equality, hashing, copy and toString
 * over all its constructor properties.
 */
package com.talsadex.talsadex_food.models.api.documents

import com.talsadex.talsadex_food.models.api.AffectationIgvTypes
import com.talsadex.talsadex_food.models.api.Item

/**
 * Quantity, percentages and amounts are Strings, so callers parse them before arithmetic. Item,
 * price type and IGV affectation each appear as both an object and an id, and nothing here checks
 * that each pair agrees. Only IdLoteSelected, name_product_pdf and additional_information accept
 * null, and only additional_information has a default.
 */
data class CreditNoteItem(val IdLoteSelected: String?,
                          val additional_information: List<String>? = null,
                           val affectation_igv_type: AffectationIgvTypes,
                           val affectation_igv_type_id: String,
                           val document_id: Int,
                           val id: Int,
                           val item: Item,
                           val item_id: Int,
                           val name_product_pdf: String?,
                           val percentage_igv: String,
                           val percentage_isc: String,
                           val percentage_other_taxes: String,
                           val price_type: PriceType,
                           val price_type_id: String,
                           val quantity: String,
                           val total: String,
                           val total_base_igv: String,
                           val total_base_isc: String,
                           val total_base_other_taxes: String,
                           val total_charge: String,
                           val total_discount: String,
                           val total_igv: String,
                           val total_isc: String,
                           val total_other_taxes: String,
                           val total_plastic_bag_taxes: String,
                           val total_taxes: String,
                           val total_value: String,
                           val unit_price: String,
                           val unit_value: String,
                           val warehouse_id: Int)
