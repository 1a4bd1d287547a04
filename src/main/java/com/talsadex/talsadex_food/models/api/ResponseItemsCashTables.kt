/*
 * Pairs ItemCash entries with AffectationIgvTypes entries, and either list may be null.
 */
package com.talsadex.talsadex_food.models.api

data class ResponseItemsCashTables(
    val items: List<ItemCash>?,
    val affectation_types: List<AffectationIgvTypes>?
)
