package com.talsadex.talsadex_food.ui.invoice.saleNote

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.talsadex.talsadex_food.ui.components.loading.LoadingDataCard

/**
 * Loading placeholder for the plain lazy list, wrapped by SaleNotePlaceholderLambdas.listLoading.
 */
internal object SaleNoteListLoadingContent {
    val content: @Composable LazyItemScope.() -> Unit = {
        LoadingDataCard()
    }
}
