/*
 * Matches Unit_type, except that description is non-null, so creating one requires a description.
 */
package com.talsadex.talsadex_food.models.api

data class Unit_types(val id: String,
                      val symbol: String,
                      val description: String)
