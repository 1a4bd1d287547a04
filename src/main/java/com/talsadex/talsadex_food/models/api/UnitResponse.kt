/*
 * Wraps a list of Unit_type entries in a single data property.
 */
package com.talsadex.talsadex_food.models.api

data class UnitResponse(val data:List<Unit_type>)
