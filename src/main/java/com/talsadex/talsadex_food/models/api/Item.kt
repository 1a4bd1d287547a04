/*
 * Holds one item record as an immutable data class whose price, stock, tax-type, lot and warehouse
 * fields are mostly optional.
 */
package com.talsadex.talsadex_food.models.api

/**
 * Only category, id and is_set have no defaults, so every constructor call must pass them. The
 * rest default to null, empty lists or false, except has_igv, which defaults to true. The
 * generated equals, hashCode and copy cover all these properties, including the lists.
 */
data class Item(
    val amount_plastic_bag_taxes: String? = null,
    val attributes: List<Any?> = emptyList(),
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
    val is_set: Int,
    val is_stock: String? = null,
    val item_unit_types: List<Any?> = emptyList(),
    val lots: List<Any?> = emptyList(),
    val lots_enabled: Boolean? = false,
    val lots_group: List<Any?> = emptyList(),
    val max_quantity: Double? = null,
    val max_quantity_description: String? = null,
    val origin: String? = null,
    val purchase_affectation_igv_type_id: String? = null,
    val purchase_unit_price: Double? = null,
    val sale_affectation_igv_type_id: String? = null,
    val sale_unit_price: Double? = null,
    val series_enabled: Boolean? = false,
    val stock: String? = null,
    val unit_price: Double? = null,
    val unit_type_id: String? = null,
    val warehouses: List<ItemWarehouse> = emptyList()
)
