/*
 * Currency type record whose id is a String, unlike the Int ids of ReArea and ReFood.
 */
package com.talsadex.talsadex_food.models.api

data class ReCurrencyType(
	val id: String?,
	val active: Int?,
	val symbol: String?,
	val description: String?
)
