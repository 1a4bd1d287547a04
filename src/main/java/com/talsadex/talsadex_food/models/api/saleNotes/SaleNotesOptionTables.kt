/*
 * Bundles the document type, operation type and series lists for sale notes into one immutable
 * data class.
 */
package com.talsadex.talsadex_food.models.api.saleNotes

import com.talsadex.talsadex_food.models.api.documents.OperationType
import com.talsadex.talsadex_food.models.api.documents.Series

data class SaleNotesOptionTables(
    val document_types_invoice: List<DocumentTypesInvoice>,
    val operationType: List<OperationType>,
    val series: List<Series>
)
