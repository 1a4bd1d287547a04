/*
 * Fills a lazy grid cell with the LoadingDataCard placeholder, and because this is an object, one
 * shared instance serves every call.
 */
package com.talsadex.talsadex_food.ui.invoice.saleNote

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import com.talsadex.talsadex_food.ui.components.loading.LoadingDataCard

internal object SaleNoteLoadingItem {
    @Composable
    operator fun invoke(item: LazyGridItemScope) {
        LoadingDataCard()
    }
}
