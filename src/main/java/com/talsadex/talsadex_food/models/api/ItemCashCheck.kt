/*
 * Holds one ordered food line from the API, linking it to its order, area, user and order status.
 */
package com.talsadex.talsadex_food.models.api

/**
 * Price and quantity are strings and need parsing before arithmetic; reason and unit_type_id may
 * be null.
 */
data class ItemCashCheck(
    val area_id: Int,
    val date: String,
    val food: Foods,
    val food_id: Int,
    val id: Int,
    val name_product_pdf: String,
    val observations: String,
    val orden_id: Int,
    val price: String,
    val quantity: String,
    val reason: String?,
    val status_orden_id: Int,
    val time: String,
    val to_carry: Int,
    val unit_type_id: Int?,
    val user_id: Int
)
