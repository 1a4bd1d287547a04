/*
 * Immutable record that mixes required fields with nullable fields defaulting to null; weight and
 * stock are Strings while price is a Double.
 */
package com.talsadex.talsadex_food.models.api

/**
 * second_name and sale_unit_price are nullable but have no default, so every caller must pass them
 * explicitly, even as null.
 */
data class Foods(
    val calculate_price: Int? = null,
    val weight: String,
    val color_size: List<Any>? = null,
    val categoria_madera_item: List<Any>? = null,
    val id: Int,
    val description: String,
    val code: String,
    val category: Category,
    val image: String,
    val stock: String,
    val item: ItemFood,
    val price: Double,
    val area_id: Int? = null,
    val active: Int,
    val types: List<Any>? = null,
    val series: List<Any>? = null,
    val second_name: String?,
    val currency_type_id: String,
    val currency: String,
    val item_codes: List<Any>? = null,
    val item_price_ranges: List<Any>? = null,
    val select: Boolean,
    val sale_unit_price: String?
)
