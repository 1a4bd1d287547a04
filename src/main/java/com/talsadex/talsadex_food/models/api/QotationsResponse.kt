/*
 * Wraps the list of Qotations returned under a response's data field.
 */
package com.talsadex.talsadex_food.models.api

data class QotationsResponse(
	val data: List<Qotations>
)
