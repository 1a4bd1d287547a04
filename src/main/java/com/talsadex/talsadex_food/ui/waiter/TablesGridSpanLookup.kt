/*
 * Adapts a per-item span function to an index-based one: the item at the index is fetched and
 * passed to span, with the given scope as its receiver.
 */
package com.talsadex.talsadex_food.ui.waiter

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

class TablesGridSpanLookup(
    private val span: LazyGridItemSpanScope.(item: Any?) -> GridItemSpan,
    private val items: List<Any?>
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan {
        // An index outside items throws from get.
        val it = this.items.get(index)
        return span.invoke(scope, it)
    }
}
