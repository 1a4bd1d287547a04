/*
 * Item type record holding a nullable String id and a nullable description.
 */
package com.talsadex.talsadex_food.models.api

data class ReItemType(
	val id: String?,
	val description: String?
)
