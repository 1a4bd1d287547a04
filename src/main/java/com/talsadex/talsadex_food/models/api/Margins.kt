/*
 * Immutable holder of four integer edge offsets, compared field by field.
 */
package com.talsadex.talsadex_food.models.api

data class Margins(val top: Int, val left: Int, val right: Int, val bottom: Int)
