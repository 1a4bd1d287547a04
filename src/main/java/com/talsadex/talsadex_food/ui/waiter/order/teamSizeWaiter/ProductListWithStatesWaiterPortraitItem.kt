/*
 * Renders one product row of a paged list. The item at the given index is read from
 * LazyPagingItems and, once loaded, is drawn full width with ProductListItemTablet.
 */
package com.talsadex.talsadex_food.ui.waiter.order.teamSizeWaiter

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.paging.compose.LazyPagingItems
import com.talsadex.talsadex_food.models.api.Foods
import com.talsadex.talsadex_food.ui.waiter.order.ProductListItemTablet
import com.talsadex.talsadex_food.viewModel.ConfigurationViewModel

class ProductListWithStatesWaiterPortraitItem(private val foodsPagingData: LazyPagingItems<Foods>,
                                              private val configurationViewModel: ConfigurationViewModel,
                                              private val onProductClick: (Foods) -> Unit) {
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        // Indexing LazyPagingItems returns null for a placeholder that is not loaded yet. It also
        // tells the pager which position is being viewed, which can trigger loading of further
        // pages.
        val foods = foodsPagingData[index]
        // While the item is null nothing is drawn, so the slot stays empty until its page arrives.
        if (foods != null) {
            ProductListItemTablet(foods, Modifier.fillMaxWidth(), configurationViewModel, onProductClick)
        }
    }
}
