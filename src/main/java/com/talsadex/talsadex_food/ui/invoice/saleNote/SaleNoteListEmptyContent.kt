package com.talsadex.talsadex_food.ui.invoice.saleNote

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.talsadex.talsadex_food.ui.components.empty.EmptyListMessage

/**
 * Plain-list empty-state lambda for sale notes, wrapped by SaleNotePlaceholderLambdas.listEmpty.
 */
internal object SaleNoteListEmptyContent {
    val content: @Composable LazyItemScope.() -> Unit = {
        EmptyListMessage("Notas de Venta")
    }
}
