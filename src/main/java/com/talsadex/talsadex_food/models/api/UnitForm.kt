/*
 * All three unit fields default to null, so callers may leave any out.
 */
package com.talsadex.talsadex_food.models.api

data class UnitForm(val id:String? = null,
                    val symbol:String? = null,
                    val description:String? = null)
