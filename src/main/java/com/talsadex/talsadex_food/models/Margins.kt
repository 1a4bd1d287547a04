/*
 * Holds four integer margin values for top, left, right and bottom.
 */
package com.talsadex.talsadex_food.models

data class Margins(
    val top: Int,
    val left: Int,
    val right: Int,
    val bottom: Int
)
