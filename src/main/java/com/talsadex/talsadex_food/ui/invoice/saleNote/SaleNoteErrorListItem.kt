/*
 * Renders a paging error row inside a lazy list by passing the stored message straight to
 * ErrorViewSin for display.
 */
package com.talsadex.talsadex_food.ui.invoice.saleNote

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.talsadex.talsadex_food.ui.components.ErrorViewSin

internal class SaleNoteErrorListItem(val errorMessage: String) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        ErrorViewSin(
            message = errorMessage
        )
    }
}
