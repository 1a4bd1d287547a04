package com.talsadex.talsadex_food.ui.components

import androidx.compose.runtime.Composable
import com.talsadex.talsadex_food.models.api.Category
import com.talsadex.talsadex_food.ui.components.empty.EmptyFilters

/** No product matches the search or the chosen category; offers to clear the filters. */
@Composable
fun EmptyFilterState(searchText: String, selectedCategory: Category?, onClearFilter: () -> Unit) {
    EmptyFilters(if (searchText.isEmpty() && selectedCategory != null) selectedCategory.name else searchText, onClearFilter)
}
