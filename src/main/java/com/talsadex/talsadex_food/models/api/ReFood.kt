/*
 * Food item record with every field nullable, pairing foreign-key ids with nested category, item
 * and area objects.
 */
package com.talsadex.talsadex_food.models.api

data class ReFood(
	val id: Int?,
	val description: String?,
	val code: String?,
	val price: String?,
	val active: Int?,
	val category_food_id: Int?,
	val image: String?,
	val area_id: Int?,
	val created_at: String?,
	val updated_at: String?,
	val item_id: Int?,
	val category: ReCategory?,
	val item: ReItem?,
	val area: ReArea?
)
