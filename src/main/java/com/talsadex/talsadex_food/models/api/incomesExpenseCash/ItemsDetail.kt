/*
 * Wraps a list of ItemsDetailData records in one data property.
 */
package com.talsadex.talsadex_food.models.api.incomesExpenseCash

/**
 * Equality compares the lists element by element, in order.
 */
data class ItemsDetail(val data: List<ItemsDetailData>)
