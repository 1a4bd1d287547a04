/*
 * One line of an entry, with its quantity and prices and the item nested as an ItemDetailIncome.
 */
package com.talsadex.talsadex_food.models.api.incomesExpenseCash

data class ItemDetail(
    val extra_price: Double,
    val item: ItemDetailIncome,
    val item_detail_id: Int,
    val price: Double,
    val quantity: Int
)
