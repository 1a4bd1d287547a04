/*
 * Holds one item record as an immutable value with price, unit, currency, stock, flag and
 * warehouse fields, and no behaviour of its own.
 */
package com.talsadex.talsadex_food.models

/**
 * As a data class it gets value-based equals, hashCode, toString and copy. Only attributes,
 * item_unit_types, lots and lots_group default to empty lists, so every other argument must be
 * passed. Stock and is_stock are Strings, so numeric use needs parsing.
 */
data class ItemModel(
    val id: Int,
    val description: String?,
    val name: String?,
    val internal_id: String?,
    val item_code: String?,
    val currency_type_id: String?,
    val sale_unit_price: Double?,
    val purchase_unit_price: Double?,
    val unit_type_id: String?,
    val sale_affectation_igv_type_id: String?,
    val purchase_affectation_igv_type_id: String?,
    val has_igv: Boolean,
    val is_set: Boolean,
    val is_stock: String?,
    val calculate_quantity: Boolean,
    val warehouses: List<ItemWarehouse>,
    val amount_plastic_bag_taxes: String,
    val attributes: List<Any> = emptyList(),
    val brand: String?,
    val category: String,
    val currency_type_symbol: String,
    val full_description: String,
    val item_unit_types: List<Any> = emptyList(),
    val lots: List<Any> = emptyList(),
    val lots_enabled: Boolean,
    val lots_group: List<Any> = emptyList(),
    val max_quantity: Double?,
    val max_quantity_description: String?,
    val origin: String?,
    val presentation: Any?,
    val series_enabled: Boolean,
    val stock: String,
    val unit_price: Double
)
