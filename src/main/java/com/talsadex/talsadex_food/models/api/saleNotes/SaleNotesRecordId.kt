/*
 * Wraps one sale note record so its fields sit under a single data property.
 */
package com.talsadex.talsadex_food.models.api.saleNotes

data class SaleNotesRecordId(
    val data: SaleNotesReocordIdData
)
