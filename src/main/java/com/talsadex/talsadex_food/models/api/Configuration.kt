/*
 * Holds one immutable set of yes/no switches plus a few numeric and text settings; every property
 * has a default, so the class can be built with no arguments and only the values passed in differ
 * from those defaults.
 */
package com.talsadex.talsadex_food.models.api

/**
 * Only detraction_type_id may be null; purchase_affectation_igv_type_id defaults to an empty
 * string and include_igv to 0.0. As a data class, its equality and copy() cover all twenty
 * properties.
 */
data class Configuration(
    val include_igv: Double = 0.0,
    val restaurant: Boolean = false,
    val promotions_sell: Boolean = false,
    val purchase_affectation_igv_type_id: String = "",
    val transform_item: Boolean = false,
    val commercial_treatment_items: Boolean = false,
    val series_enabled: Boolean = false,
    val lots_enabled: Boolean = false,
    val color_size_enabled: Boolean = false,
    val show_second_name_external_code: Boolean = false,
    val detraction_type_id: String? = null,
    val detraction: Boolean = false,
    val maderera: Boolean = false,
    val consolidated_quotations: Boolean = false,
    val origin: Boolean = false,
    val price_item_unit_type: Boolean = false,
    val quantity_prices: Boolean = false,
    val unit_type_select_barcode: Boolean = false,
    val warranty_product: Boolean = false,
    val unique_code_unit_types: Boolean = false,
)
