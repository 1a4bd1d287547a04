/*
 * Area record with every field nullable; copies is held as a String and active as an Int.
 */
package com.talsadex.talsadex_food.models.api

data class ReArea(
	val id: Int?,
	val description: String?,
	val copies: String?,
	val printer: String?,
	val active: Int?,
	val created_at: String?,
	val updated_at: String?,
	val search_print: Boolean?,
	val establishment_id: Int?
)
