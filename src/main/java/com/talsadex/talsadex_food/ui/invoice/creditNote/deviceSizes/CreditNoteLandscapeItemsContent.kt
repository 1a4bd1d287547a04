package com.talsadex.talsadex_food.ui.invoice.creditNote.deviceSizes

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.talsadex.talsadex_food.models.api.documents.CreditNoteItem
import com.talsadex.talsadex_food.ui.invoice.components.cards.DocumentNoteItemCard

/**
 * Content for credit note items in landscape grid
 */
internal fun CreditNoteLandscapeItemsContent(
    items: List<*>
): @Composable LazyGridItemScope.(Int) -> Unit = { index ->
    val item = items[index] as CreditNoteItem
    DocumentNoteItemCard(
        item = item,
        onEditClick = remember { {} },
        onDeleteClick = remember { {} }
    )
}
