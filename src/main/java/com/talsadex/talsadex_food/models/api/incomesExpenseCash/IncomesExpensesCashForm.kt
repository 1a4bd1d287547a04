/*
 * Holds one cash income or expense entry as immutable values: amount, ids, status strings,
 * incomes/expenses flags and a list of ItemDetail lines, each nesting an ItemDetailIncome.
 */
package com.talsadex.talsadex_food.models.api.incomesExpenseCash

/**
 * Only id, seller_id, expense_kind, expense_type and close can be null, and close has no fixed
 * type.
 */
data class IncomesExpensesCashForm(
    val amount: Double,
    val cashid: Int,
    val category_id: Int,
    val close: Any?,
    val date: String,
    val description: String,
    val expense_kind: String?,
    val expense_status: String,
    val expense_type: String?,
    val expenses: Boolean,
    val extra_price: Double,
    val group_id: Int,
    val id: Int?,
    val incomes: Boolean,
    val item_add: Boolean,
    val items: List<ItemDetail>,
    val method: String,
    val responsible_area: String,
    val seller_id: Int?,
    val soap_type_id: String,
    val state: Int,
    val subcategory_id: Int,
    val type: Int
)
