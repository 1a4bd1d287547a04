/*
 * Holds one food record: scalar columns, foreign ids, and nested category, item and area objects.
 */
package com.talsadex.talsadex_food.models.api

data class Food(
    val id: Int,
    val description: String,
    val code: String,
    val price: String,
    val active: Int,
    val category_food_id: Int,
    val image: String,
    val area_id: Int,
    val created_at: String?,
    val updated_at: String?,
    val item_id: Int,
    val category: CategoryT,
    val item: ItemT,
    val area: AreaT
)
