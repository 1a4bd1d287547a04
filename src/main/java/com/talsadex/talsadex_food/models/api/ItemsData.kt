/*
 * Wraps a list of ItemCash entries under the items field.
 */
package com.talsadex.talsadex_food.models.api

data class ItemsData(
    val items: List<ItemCash>
)
