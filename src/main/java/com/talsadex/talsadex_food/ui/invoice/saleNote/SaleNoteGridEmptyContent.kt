package com.talsadex.talsadex_food.ui.invoice.saleNote

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import com.talsadex.talsadex_food.ui.components.empty.EmptyListMessage

/**
 * Grid empty-state lambda for sale notes, wrapped by gridEmpty in SaleNotePlaceholderLambdas.
 */
internal object SaleNoteGridEmptyContent {
    val content: @Composable LazyGridItemScope.() -> Unit = {
        EmptyListMessage("Notas de Venta")
    }
}
