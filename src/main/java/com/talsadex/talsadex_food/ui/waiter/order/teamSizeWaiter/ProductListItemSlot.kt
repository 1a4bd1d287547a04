/*
 * Draws one product cell of a paged lazy grid. Invoking the slot with a grid index reads that
 * position from the paging items and, once it has loaded, shows it as a full-width tablet list
 * item with the configuration view model and click callback.
 */
package com.talsadex.talsadex_food.ui.waiter.order.teamSizeWaiter

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.paging.compose.LazyPagingItems

import com.talsadex.talsadex_food.models.api.Foods
import com.talsadex.talsadex_food.ui.waiter.order.ProductListItemTablet
import com.talsadex.talsadex_food.viewModel.ConfigurationViewModel

class ProductListItemSlot(
    private val foodsPagingData: LazyPagingItems<Foods>,
    private val configurationViewModel: ConfigurationViewModel,
    private val onProductClick: (Foods) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope, index: Int) {
        // Indexing LazyPagingItems also tells Paging which position is being read, which can
        // trigger loading of further pages.
        val foods = foodsPagingData[index]
        // A null item is a placeholder that has not loaded yet, so the cell stays empty until it
        // arrives.
        foods?.let {
            ProductListItemTablet(
                it,
                Modifier.fillMaxWidth(),
                configurationViewModel,
                onProductClick
            )
        }
    }
}
