package com.talsadex.talsadex_food.ui.cash.cardPanel

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.paging.compose.LazyPagingItems
import com.talsadex.talsadex_food.models.api.Foods
import com.talsadex.talsadex_food.ui.components.error.ErrorState

/**
 * Internal class to handle a SINGLE error item in the list.
 */
internal class CartErrorItem(
    private val foodsPagingData: LazyPagingItems<Foods>
) {
    @Composable
    fun LazyItemScope.Item() {
        // Retrying reloads the whole paging source from the start, not just the failed page.
        ErrorState(
            onRetry = { foodsPagingData.refresh() }
        )
    }
}
