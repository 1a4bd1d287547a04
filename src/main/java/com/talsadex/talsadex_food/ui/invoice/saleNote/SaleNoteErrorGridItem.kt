/*
 * Renders a paging error cell inside a lazy grid by handing the stored message to ErrorViewSin,
 * which draws it.
 */
package com.talsadex.talsadex_food.ui.invoice.saleNote

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import com.talsadex.talsadex_food.ui.components.ErrorViewSin

internal class SaleNoteErrorGridItem(val errorMessage: String) {
    @Composable
    operator fun invoke(item: LazyGridItemScope) {
        ErrorViewSin(
            message = errorMessage
        )
    }
}
