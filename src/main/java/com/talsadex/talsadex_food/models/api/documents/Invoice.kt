/*
 * Invoice record holding due date, ids, and operation type as object and string id.
 */
package com.talsadex.talsadex_food.models.api.documents

data class Invoice(
    val date_of_due: String,
    val document_id: Int,
    val id: Int,
    val operation_type: OperationType,
    val operation_type_id: String
)
