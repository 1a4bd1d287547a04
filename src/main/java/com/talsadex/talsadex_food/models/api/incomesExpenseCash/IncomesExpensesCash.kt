/*
 * Wraps a list of income/expense cash entries in one data field.
 */
package com.talsadex.talsadex_food.models.api.incomesExpenseCash

data class IncomesExpensesCash(
    val data: List<IncomesExpensesCashData>
)
