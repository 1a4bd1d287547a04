/*
 * Holds one food item's code, description, category, item, price, currency and stock; several list
 * fields are List<Any>, so their elements have no checked type.
 */
package com.talsadex.talsadex_food.models

/**
 * Only calculate_price has a default (null), so every other field must be supplied.
 */
data class Foods(
    val weight: String,
    val color_size: List<Any>,
    val categoria_madera_item: List<Any>,
    val id: Int,
    val description: String,
    val code: String,
    val category: CategoryFoods,
    val image: String,
    val stock: String,
    val item: ItemFood,
    val price: Double,
    val area_id:Int,
    val active:Int,
    val types: List<Any>,
    val series: List<Any>,
    val second_name: String?,
    val currency_type_id: String,
    val currency: String,
    val item_codes: List<Any>,
    val item_price_ranges: List<Any>,
    val calculate_price:Int?=null
)
