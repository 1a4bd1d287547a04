/*
 * Describes one food line: its price, its quantity, and flags for dividing it, carrying it out and
 * changing the subtotal.
 */
package com.talsadex.talsadex_food.models.api

data class ItemsFood (
    val id: Int,
    val food: Foods,
    val observation: String?,
    val price: Double,
    val quantity: Double,
    val will_be_divided: Boolean,
    val to_carry: Boolean,
    val change_subtotal: Boolean,
    val series: List<Any>,
    val color_size: List<Any>,
    val lotes: List<Any>,
    val type_id: String?,
    val type_description: String?,
    val type_quantity: Int,
    val original_price: String
)
