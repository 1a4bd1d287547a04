/*
 * Holds one order line with its food, quantity, price, status and timestamps as plain data.
 */
package com.talsadex.talsadex_food.models.api

/**
 * Quantity and price are strings and may be null, so callers must parse and null-check them before
 * doing arithmetic.
 */
data class ReOrdenItem(
    val id: Int?,
    val date: String?,
    val observations: String?,
    val food_id: Int?,
    val quantity: String?,
    val price: String?,
    val orden_id: Int?,
    val user_id: Int?,
    val status_orden_id: Int?,
    val area_id: Int?,
    val time: String?,
    val created_at: String?,
    val updated_at: String?,
    val unit_type_id: String?,
    val to_carry: Int?,
    val name_product_pdf: String?,
    val reason: String?,
    val food: ReFood?

    )
