/*
 * Describes one income or expense cash entry, with amount and date held as strings, and category
 * and subcategory given both as ids and as nested objects, plus its items.
 */
package com.talsadex.talsadex_food.models.api.incomesExpenseCash

/**
 * Only document_payment_id, operation_number, purchase_id and sale_note_payment_id are nullable;
 * all other fields are non-null types.
 */
data class IncomesExpensesCashData(
    val amount: String,
    val categories: CategoryIncomesExpenses,
    val category_id: Int,
    val cliente: String,
    val customerNumber: String,
    val date: String,
    val description: String,
    val document_payment_id: Int?,
    val establishment_description: String,
    val group_id: Int,
    val groups: String,
    val id: Int,
    val items: List<ItemIncomesExpenses>,
    val method: String,
    val operation_number: String?,
    val payment_condition: String,
    val purchase_id: Int?,
    val reference: String,
    val sale_note_payment_id: Int?,
    val subcategories: SubcategoryIncomesExpenses,
    val subcategory_id: Int,
    val type: String,
    val user: String
)
