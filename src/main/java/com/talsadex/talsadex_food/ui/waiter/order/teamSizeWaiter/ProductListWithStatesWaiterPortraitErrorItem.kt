/*
 * Shows ErrorState as a lazy list item, forwarding the onRetry callback supplied at construction.
 */
package com.talsadex.talsadex_food.ui.waiter.order.teamSizeWaiter

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.talsadex.talsadex_food.ui.components.error.ErrorState

class ProductListWithStatesWaiterPortraitErrorItem(private val onRetry: () -> Unit) {
    @Composable
    operator fun LazyItemScope.invoke() {
        ErrorState(onRetry = onRetry)
    }
}
