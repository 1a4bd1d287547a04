/*
 * Holds one item's form values as an immutable Kotlin data class, so callers get equality, hashing
 * and copy() for free. Values are only stored; nothing here validates or converts them. Nested
 * free-form entries such as attributes, lots and item codes stay as raw Gson JsonObject lists,
 * while price ranges, unit types and warehouses use their own types.
 */
package com.talsadex.talsadex_food.models.api

import com.google.gson.JsonObject

/**
 * Only area_id, item_price_ranges and item_unit_types lack defaults, so every construction must
 * pass them. Each other property can be omitted. Many numeric values, such as stock "0" and
 * percentage_of_profit "0.00", are kept as strings, so callers must parse them before doing
 * arithmetic. Nullable properties separate "not given" (null) from an empty string.
 */
data class ItemsForm(
    val account_id: String? = null,
    val all_establishment: String? = null,
    val area_id: Int,
    val attributes: List<JsonObject> = emptyList(),
    val brand_id: String = "",
    val barcode: String = "",
    val calculate_quantity: String = "0",
    val category_id: String = "",
    val color_sizes: List<JsonObject> = emptyList(),
    val commercial_treatments: List<JsonObject> = emptyList(),
    val commission: Double? = null,
    val currency_type_id: String = "PEN",
    val date_of_due: String = "",
    val description: String = "",
    val has_igv: Boolean? = null,
    val has_isc: String? = null,
    val has_perception: String? = null,
    val id: Int? = null,
    val image: String? = null,
    val image_url: String = "",
    val init_report: String? = null,
    val internal_id: String = "",
    val is_manufactured: String = "0",
    val is_set: String? = null,
    val item_code: String? = null,
    val item_code_gs1: String? = null,
    val item_codes: List<JsonObject> = emptyList(),
    val item_price_ranges: List<ItemPriceRanges>,
    val item_type_id: String = "01",
    val item_unit_types: List<ItemUnitTypes>,
    val warehouseForm: List<WarehouseForm>? = null,
    val location: String = "",
    val lot_code: String? = null,
    val lots: List<JsonObject> = emptyList(),
    val lots_enabled: Boolean = false,
    val model: String = "",
    val month_day: String? = null,
    val name: String? = "",
    val origin: String? = null,
    val percentage_isc: Double? = null,
    val percentage_of_profit: String = "0.00",
    val percentage_perception: Double? = 0.00,
    val purchase_affectation_igv_type_id: String = "",
    val purchase_unit_price: String = "",
    val quality: String = "",
    val sale_affectation_igv_type_id: String = "",
    val sale_unit_price: String = "",
    val second_name: String = "",
    val series_enabled: String? = null,
    val stock: String = "0",
    val stock_min: String = "",
    val subject_to_detraction: String? = null,
    val suggested_price: Double? = null,
    val system_isc_type_id: String? = null,
    val temp_path: String? = null,
    val unit_type_id: String? = "",
    val warehouse_id: String = "",
    val delivery_cost: String = "0.00",
    val max_quantity: String = "",
    val categoria_madera: List<JsonObject> = emptyList()
)
