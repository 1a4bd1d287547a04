/*
 * Renders the empty-result state as a lazy list item, handing the current search text, selected
 * category and clear-filter callback unchanged to EmptyFilterState.
 */
package com.talsadex.talsadex_food.ui.waiter.order.teamSizeWaiter

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.talsadex.talsadex_food.models.api.Category
import com.talsadex.talsadex_food.ui.components.EmptyFilterState

class ProductListWithStatesWaiterPortraitEmptyItem(
    private val searchText: String,
    private val selectedCategory: Category?,
    private val onClearFilter: () -> Unit) {
    /**
     * It needs a LazyItemScope receiver, so it can only be called inside a lazy list item block.
     */
    @Composable
    operator fun LazyItemScope.invoke() {
        EmptyFilterState(
            searchText = searchText,
            selectedCategory = selectedCategory,
            onClearFilter = onClearFilter
        )
    }
}
