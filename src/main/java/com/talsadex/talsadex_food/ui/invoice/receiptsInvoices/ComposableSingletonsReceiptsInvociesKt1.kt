/*
 * Holds a single lazy grid item lambda that shows LoadingDataCard, kept in an object so it can be
 * reused.
 */
package com.talsadex.talsadex_food.ui.invoice.receiptsInvoices

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import com.talsadex.talsadex_food.ui.components.loading.LoadingDataCard

internal object ComposableSingletonsReceiptsInvociesKt1 {
    val content: @Composable LazyGridItemScope.() -> Unit = {
        LoadingDataCard()
    }
}
