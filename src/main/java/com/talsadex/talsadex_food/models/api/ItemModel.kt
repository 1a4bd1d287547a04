/*
 * Holds one item's descriptive, pricing, tax-type, stock and warehouse values as read-only
 * properties; many text and price fields are nullable, so readers must handle missing values.
 */
package com.talsadex.talsadex_food.models.api

/**
 * As a data class, its equals, hashCode, toString and copy cover every constructor property;
 * callers may omit the list properties (empty), promotions_items (0) and both from_unit_type
 * fields (null).
 */
data class ItemModel(
val id: Int,
val description: String?,
val name: String?,
val name_product_pdf: String?,
val internal_id: String?,
val item_code: String?,
val currency_type_id: String?,
val sale_unit_price: Double?,
val purchase_unit_price: Double?,
val unit_type_id: String?,
val sale_affectation_igv_type_id: String?,
val purchase_affectation_igv_type_id: String?,
val has_color_size: Int,
val has_igv: Int,
val is_set: Int,
val is_stock: String?,
val calculate_quantity: Int,
val warehouses: List<ItemWarehouse>,
val amount_plastic_bag_taxes: String,
val attributes: List<Any> = emptyList(),
val brand: String?,
val category: Category,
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
val unit_price: Double,
val promotions_items : Int? = 0,
val from_unit_type_id: Int? = null,
val from_unit_type_id_desc: String? = null,

)
