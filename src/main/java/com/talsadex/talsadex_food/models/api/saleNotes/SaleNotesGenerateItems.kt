/*
 * Holds one line of a sale note as an immutable data class. Each nested object
 * (AffectationIgvTypes, PriceType, ItemsSaleNotesGenerate) sits beside its own id field, and
 * nothing here keeps each pair in step.
 */
package com.talsadex.talsadex_food.models.api.saleNotes

import com.talsadex.talsadex_food.models.api.AffectationIgvTypes
import com.talsadex.talsadex_food.models.api.documents.PriceType

data class SaleNotesGenerateItems(
    val affectation_igv_type: AffectationIgvTypes,
    val affectation_igv_type_id: String,
    val id: Int,
    val inventory_kardex_id: Int,
    val item: ItemsSaleNotesGenerate,
    val item_id: Int,
    val name_product_pdf: String?,
    val percentage_igv: String,
    val percentage_isc: String,
    val percentage_other_taxes: String,
    val price_type: PriceType,
    val price_type_id: String,
    val quantity: String,
    val sale_note_id: Int,
    val total: String,
    val total_base_igv: String,
    val total_base_isc: String,
    val total_base_other_taxes: String,
    val total_charge: String,
    val total_discount: String,
    val total_igv: String,
    val total_isc: String,
    val total_other_taxes: String,
    val total_taxes: String,
    val total_value: String,
    val unit_price: String,
    val unit_value: String,
    val warehouse_id: Int,
)
