/*
 * Holds a retry callback and, when invoked as a composable inside a lazy grid item, draws
 * ErrorState wired to that callback.
 */
package com.talsadex.talsadex_food.ui.waiter.order.teamSizeWaiter

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable

import com.talsadex.talsadex_food.ui.components.error.ErrorState

class ErrorStateSlot(
    private val onRetry: () -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope) {
        ErrorState(onRetry)
    }
}
