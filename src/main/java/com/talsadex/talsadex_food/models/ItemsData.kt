/*
 * Wraps a list of ItemCash values in a single items field.
 */
package com.talsadex.talsadex_food.models

data class ItemsData(
    val items: List<ItemCash>
)
