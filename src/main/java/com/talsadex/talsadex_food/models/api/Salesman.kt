/*
 * Wraps a list of SalesmanT entries in its single field, mozos.
 */
package com.talsadex.talsadex_food.models.api

data class Salesman(
		val mozos:List<SalesmanT>
)
