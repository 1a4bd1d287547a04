/*
 * Wraps the empty-result view of a filtered grid in a callable slot. The search text, chosen
 * category and clear-filters callback captured at construction are passed to EmptyFilterState each
 * time it is invoked.
 */
package com.talsadex.talsadex_food.ui.waiter.order.teamSizeWaiter

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable

import com.talsadex.talsadex_food.models.api.Category
import com.talsadex.talsadex_food.ui.components.EmptyFilterState

/**
 * Empty filter state slot
 */
class EmptyFilterStateSlot(
    private val searchText: String,
    private val selectedCategory: Category?,
    private val onClearFilters: () -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope) {
        // Arguments are passed by position, so their order must match EmptyFilterState's parameter
        // list.
        EmptyFilterState(
            searchText,
            selectedCategory,
            onClearFilters
        )
    }
}
