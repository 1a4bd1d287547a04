package com.talsadex.talsadex_food.ui.cash.teamSize

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.paging.LoadState
import androidx.paging.compose.LazyPagingItems
import com.talsadex.talsadex_food.models.api.Category
import com.talsadex.talsadex_food.models.api.Foods
import com.talsadex.talsadex_food.viewModel.ConfigurationViewModel

// Product grid for the landscape tablet layout, with loading, error and empty states.

@Composable
fun ProductListWithStatesLandscape(
    foodsPagingData: LazyPagingItems<Foods>,
    searchText: String,
    category: Category?,
    onProductClick: (Foods) -> Unit,
    configurationViewModel: ConfigurationViewModel,
    onClearFilters: () -> Unit,
    onRetry: () -> Unit,
    modifier: Modifier = Modifier,
) {
    LazyVerticalGrid(
        columns = GridCells.Fixed(2),
        modifier = modifier
            .fillMaxSize()
            .padding(horizontal = 8.dp),
        contentPadding = PaddingValues(4.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        items(foodsPagingData.itemCount) { index ->
            foodsPagingData[index]?.let { food ->
                ProductCard(
                    food = food,
                    onClick = { onProductClick(food) },
                    configurationViewModel = configurationViewModel,
                )
            }
        }

        // State items come after the products, so they land at the end of the two-column grid
        // rather than replacing it.
        val loadState = foodsPagingData.loadState
        val refreshing = loadState.refresh is LoadState.Loading
        val appending = loadState.append is LoadState.Loading
        val failed = loadState.refresh is LoadState.Error
        // Empty only after a finished refresh; during the first load itemCount is also 0 but
        // refresh is Loading, so no empty card shows before data arrives.
        val empty = foodsPagingData.itemCount == 0 && loadState.refresh is LoadState.NotLoading

        if (refreshing) {
            item {
                LoadingStateCard(text = "Loading terminal products")
            }
        }
        if (failed) {
            item {
                ProductListRetryItem(onRetry = onRetry)
            }
        }
        // The two empty branches split on filters: any search text or a chosen category means the
        // empty list may come from filtering, so offer a way to clear it.
        if (empty && (searchText.isNotEmpty() || category != null)) {
            item {
                EmptyStateCard(
                    title = "Nothing found",
                    text = "Clear filters to return to the full terminal catalogue.",
                    onAction = onClearFilters,
                    actionLabel = "Clear filters",
                )
            }
        }
        if (empty && searchText.isEmpty() && category == null) {
            item {
                EmptyStateCard(
                    title = "Sales store is empty",
                    text = "Add products in Inventory before taking orders.",
                )
            }
        }
        // Append loading shows below existing products, separate from the refresh indicator.
        if (appending) {
            item {
                LoadingStateCard(text = "Loading more products")
            }
        }
    }
}
