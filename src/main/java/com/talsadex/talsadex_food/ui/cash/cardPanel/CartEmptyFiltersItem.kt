/*
 * Lazy-list row shown when the search and category filters leave nothing to list; it shows the
 * search text and can reset both filters.
 */
package com.talsadex.talsadex_food.ui.cash.cardPanel

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.talsadex.talsadex_food.models.api.Categories
import com.talsadex.talsadex_food.ui.components.empty.EmptyFilters

/**
 * Internal class for empty filters state.
 */
internal class CartEmptyFiltersItem(
    private val searchText: MutableState<String>,
    private val selectedCategory: MutableState<Categories?>
) {
    @Composable
    fun LazyItemScope.Item() {
        // Clearing writes into the shared states, so the owner's filters recompose with empty text
        // and no category.
        EmptyFilters(
            searchText = searchText.value,
            onClear = {
                searchText.value = ""
                selectedCategory.value = null
            }
        )
    }
}
