/*
 * Holds one item's full record for generating a sale note as a single immutable value with no
 * behaviour of its own. Related data sits side by side in two forms: currency_type, item_type and
 * unit_type carry nested objects next to their plain id strings, and warehouse next to
 * warehouse_id. Nothing in the class ties each pair together, so whoever builds an instance must
 * keep them matching.
 */
package com.talsadex.talsadex_food.models.api.saleNotes

import com.talsadex.talsadex_food.models.api.CurrencyType
import com.talsadex.talsadex_food.models.api.ItemType
import com.talsadex.talsadex_food.models.api.UnitType
import com.talsadex.talsadex_food.models.api.WarehousePrices
import com.talsadex.talsadex_food.models.api.WarehouseStock

/**
 * Being a data class, equals, hashCode, copy and toString cover every constructor property, so
 * changing any field makes a different value. Prices and stock are Strings, while calculate_price,
 * calculate_quantity, quantity and total_discount are Double and need no parsing. Many yes/no
 * flags are Int, and color_size, discounts and lots_group are List<Any>, so their elements must be
 * cast when used.
 */
data class ItemsSaleNotesGenerate(
    val account_id: Int?,
    val active: Int,
    val amount_plastic_bag_taxes: String,
    val apply_store: Int,
    val barcode: String?,
    val brand_id: Int?,
    val calculate_price: Double,
    val calculate_quantity: Double,
    val category_id: Int,
    val codes_family: String,
    val color_size: List<Any>,
    val commission: String,
    val cost_unit_production: String?,
    val currency_type: CurrencyType,
    val currency_type_id: String,
    val date_of_due: String?,
    val delivery_cost: String,
    val description: String,
    val discount: Int,
    val discounts: List<Any>,
    val has_color_size: Int,
    val has_commercial_treatment: Int,
    val has_igv: Int,
    val has_isc: Int,
    val has_orden_compra: Int,
    val has_perception: Int,
    val has_warranty: Int,
    val id: Int,
    val image: String,
    val init_report: Int,
    val internal_id: String,
    val is_manufactured: Int,
    val is_promotion: Int,
    val is_returnable: Int,
    val is_set: Int,
    val is_stock: String,
    val item_type: ItemType,
    val item_type_id: String,
    val item_warehouse_prices: List<WarehousePrices>,
    val location: String?,
    val lot_code: String?,
    val lots_enabled: Int,
    val lots_group: List<Any>,
    val max_quantity: String?,
    val max_quantity_description: String?,
    val percentage_isc: String,
    val percentage_of_profit: String,
    val percentage_perception: String,
    val promotion_count: Int,
    val promotions_items: Int,
    val purchase_affectation_igv_type_id: String,
    val purchase_unit_price: String,
    val quantity: Double,
    val sale_affectation_igv_type_id: String,
    val sale_unit_price: String,
    val sale_unit_price_set: String?,
    val second_name: String?,
    val series_enabled: Int,
    val status: Int,
    val stock: String,
    val stock_min: String,
    val subject_to_detraction: Int,
    val suggested_price: String,
    val total_discount: Double,
    val unit_type: UnitType,
    val unit_type_id: String,
    val warehouse_id: Int,
    val warehouse: WarehouseStock
)
