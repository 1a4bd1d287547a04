/*
 * Holds a unit with a string id, an integer active value, a symbol, a description, and nullable
 * created_at and updated_at strings.
 */
package com.talsadex.talsadex_food.models.api

data class UnitType(val id: String,
                    val active:Int,
                    val symbol: String,
                    val description: String,
                    val created_at: String?,
                    val updated_at: String?)
