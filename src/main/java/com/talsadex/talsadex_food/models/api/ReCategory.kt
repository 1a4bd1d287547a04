/*
 * Category record with every field nullable; active is an Int, while show_count_pos is a Boolean.
 */
package com.talsadex.talsadex_food.models.api

data class ReCategory(
	val id: Int?,
	val name: String?,
	val identifier: String?,
	val icono: String?,
	val pos_drag: Int?,
	val user_id: Int?,
	val active: Int?,
	val show_count_pos: Boolean?,
	val images: String?
)
