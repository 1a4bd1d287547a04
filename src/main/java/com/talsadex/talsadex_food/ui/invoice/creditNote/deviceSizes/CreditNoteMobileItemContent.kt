/*
 * Turns a list index into a card, wiring both click handlers to callbacks that do nothing.
 */
package com.talsadex.talsadex_food.ui.invoice.creditNote.deviceSizes

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.talsadex.talsadex_food.models.api.documents.CreditNoteItem
import com.talsadex.talsadex_food.ui.invoice.components.cards.DocumentNoteItemCard

// Renders one credit note item of the lazy list as a card
class CreditNoteMobileItemContent(
    private val items: List<Any?>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Throws if the entry at index is null or not a CreditNoteItem, or if index is out of
        // range.
        val item = items[index] as CreditNoteItem
        DocumentNoteItemCard(
            item = item,
            onEditClick = CreditNoteMobileCallback1,
            onDeleteClick = CreditNoteMobileCallback2
        )
    }
}
