/*
 * The same loading placeholder as the grid version, but typed for LazyItemScope so it fits plain
 * lazy lists.
 */
package com.talsadex.talsadex_food.ui.invoice.receiptsInvoices

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.talsadex.talsadex_food.ui.components.loading.LoadingDataCard

internal object ComposableSingletonsReceiptsInvociesKt3 {
    val content: @Composable LazyItemScope.() -> Unit = {
        LoadingDataCard()
    }
}
