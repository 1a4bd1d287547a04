/*
 * Holds one item's catalog data as an immutable value: descriptions, prices, IGV affectation
 * codes, currency, stock flags, lots and warehouse entries, with equality and copy generated from
 * every property.
 */
package com.talsadex.talsadex_food.models.api

/**
 * Only sale_unit_price and unit_price are Double; purchase_unit_price, stock and max_quantity are
 * Strings and is_stock is a String unlike the Boolean flags, so numeric use needs parsing.
 */
data class ItemDocument(
    val id: Int,
    val description: String,
    val full_description: String,
    val internal_id: String,
    val sale_unit_price: Double,
    val unit_price: Double,
    val unit_type_id: String,
    val currency_type_id: String,
    val is_stock: String,
    val has_igv: Boolean,
    val purchase_unit_price: String,
    val purchase_affectation_igv_type_id: String,
    val sale_affectation_igv_type_id: String,
    val currency_type_symbol: String,
    val category: String?,
    val brand: String?,
    val stock: String?,
    val lots_enabled: Boolean,
    val series_enabled: Boolean,
    val calculate_quantity: Boolean,
    val is_set: Boolean,
    val max_quantity: String?,
    val max_quantity_description: String?,
    val item_unit_types: List<Any>,
    val lots: List<Any>,
    val lots_group: List<Any>,
    val warehouses: List<ItemWarehouse>,
    val origin: String?,
    val presentation: Map<String, Any>
)
