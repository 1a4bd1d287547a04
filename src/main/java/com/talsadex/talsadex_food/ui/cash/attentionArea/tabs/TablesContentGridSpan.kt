/*
 * Turns a span function that takes an item into one that the lazy grid calls with a span scope and
 * an index. It passes the scope through and reads items[index].
 */
package com.talsadex.talsadex_food.ui.cash.attentionArea.tabs

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

internal class TablesContentGridSpan<T>(
    private val span: LazyGridItemSpanScope.(T) -> GridItemSpan,
    private val items: List<T>
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan =
        span(scope, items[index])
}
