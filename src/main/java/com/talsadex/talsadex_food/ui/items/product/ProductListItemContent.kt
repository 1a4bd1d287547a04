/*
 * Draws one row of a paged product list: the product at the given index, followed by an 8 dp gap.
 */
package com.talsadex.talsadex_food.ui.items.product

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.paging.compose.LazyPagingItems
import com.talsadex.talsadex_food.models.api.Items

@Composable
internal fun ProductListItemContent(
    index: Int,
    items: LazyPagingItems<Items>,
    onProductClick: (String) -> Unit
) {
    // Reading an index of LazyPagingItems also signals Paging to load nearby pages, and returns
    // null for a placeholder that has not loaded yet; in that case neither the row nor its spacer
    // is drawn.
    items[index]?.let { metaProduct ->
        ProductListItem(
            metaProduct = metaProduct,
            getProduct =  { onProductClick(metaProduct.id) }
        )
        Spacer(
            Modifier.height(8.dp)
        )
    }
}
