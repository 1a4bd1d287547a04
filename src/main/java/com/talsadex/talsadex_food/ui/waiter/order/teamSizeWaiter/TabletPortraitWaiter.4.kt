package com.talsadex.talsadex_food.ui.waiter.order.teamSizeWaiter

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.paging.LoadState
import androidx.paging.compose.LazyPagingItems
import com.talsadex.talsadex_food.models.api.Category
import com.talsadex.talsadex_food.models.api.Foods
import com.talsadex.talsadex_food.viewModel.ConfigurationViewModel

// ✅ Version avec gestion visuelle des états (loading, error, empty)
@Composable
fun ProductListWithStatesWaiterPortrait(
    foodsPagingData: LazyPagingItems<Foods>,
    searchText: String,
    category: Category?,
    onProductClick: (Foods) -> Unit,
    onClearFilter: () -> Unit,
    onRetry: () -> Unit,
    configurationViewModel: ConfigurationViewModel
) {


    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .padding(horizontal = 8.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {

        // Placeholders can come back as null when placeholders are enabled, and those rows render
        // nothing. Reading an index through the paging items is also what triggers loading the
        // next page.
        items(count = foodsPagingData.itemCount) { index ->
            foodsPagingData[index]?.let { foods ->
                ProductItemPortraitComposable(
                    foods = foods,
                    configuration = configurationViewModel.configuration.observeAsState().value,
                    onClick = { onProductClick(foods) }
                )
            }
        }

        // These states are read inside the list builder, so the status rows below are rebuilt on
        // every load-state change and always sit after the product rows.
        val loadState = foodsPagingData.loadState
        val isRefreshing = loadState.refresh is LoadState.Loading
        val isAppending = loadState.append is LoadState.Loading
        val hasRefreshError = loadState.refresh is LoadState.Error
        // Counts as empty only once refresh has finished with no error and zero items, so the
        // empty rows never show during the first load or after a failed load.
        val isEmpty = foodsPagingData.itemCount == 0 && loadState.refresh is LoadState.NotLoading

        // Loading complet
        if (isRefreshing) {
            item { ListLoadingItem() }
        }

        // Erreur
        if (hasRefreshError) {
            item { ProductListWithStatesWaiterPortraitError(onRetry) }
        }

        // Vide avec filtre
        if (isEmpty && (searchText.isNotEmpty() || category != null)) {
            item { ProductListWithStatesWaiterPortraitEmpty(searchText, category, onClearFilter) }
        }

        // Vide sans filtre
        if (isEmpty && searchText.isEmpty() && category == null) {
            item { EmptyListItem() }
        }

        // Pagination (bas de liste)
        if (isAppending) {
            item { AppendLoadingItem() }
        }
    }
}
