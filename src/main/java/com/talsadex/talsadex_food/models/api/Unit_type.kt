/*
 * Holds only a unit's id and symbol, plus an optional description that may be null.
 */
package com.talsadex.talsadex_food.models.api

data class Unit_type(val id: String,
                     val symbol: String,
                     val description: String?)
