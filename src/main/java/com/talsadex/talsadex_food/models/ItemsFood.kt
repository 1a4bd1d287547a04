/*
 * Pairs a Foods value with a price, quantity, optional notes and several yes/no flags.
 */
package com.talsadex.talsadex_food.models

data class ItemsFood(
    val id: Int,
    val food: Foods,
    val observation: String?,
    val price: Double,
    val quantity: Int,
    val will_be_divided: Boolean,
    val to_carry: Boolean,
    val change_subtotal: Boolean,
    val series: List<Any>,
    val lotes: List<Any>,
    val type_id: String?,
    val type_description: String?,
    val type_quantity: Int
)
