/*
 * Holds one product record as an immutable value. Only category and id must be given. Every other
 * property falls back to null, false, true or an empty list, so a record can be built from partial
 * data.
 */
package com.talsadex.talsadex_food.models

/**
 * Equality, hashCode and copy cover every constructor property, so two items with the same id but
 * different prices are unequal. The List<Any> properties carry no element type, so readers must
 * cast their contents.
 */
data class Item(
    val amount_plastic_bag_taxes: String? = null,
    val attributes: List<Any> = emptyList(),
    val brand: String? = null,
    val calculate_quantity: Boolean = false,
    val category: String,
    val currency_type_id: String? = null,
    val currency_type_symbol: String? = null,
    val description: String? = null,
    val full_description: String? = null,
    val has_igv: Boolean? = true,
    val id: Int,
    val internal_id: String? = null,
    val is_set: Boolean? = false,
    val is_stock: String? = null,
    val item_unit_types: List<Any> = emptyList(),
    val lots: List<Any> = emptyList(),
    val lots_enabled: Boolean? = false,
    val lots_group: List<Any> = emptyList(),
    val max_quantity: Double? = null,
    val max_quantity_description: String? = null,
    val origin: String? = null,
    val presentation: String? = null,
    val purchase_affectation_igv_type_id: String? = null,
    val purchase_unit_price: Double? = null,
    val sale_affectation_igv_type_id: String? = null,
    val sale_unit_price: Double? = null,
    val series_enabled: Boolean? = false,
    val stock: String? = null,
    val unit_price: Double? = null,
    val unit_type_id: String? = null,
    val warehouses: List<ItemWarehouse> = emptyList(),
)
