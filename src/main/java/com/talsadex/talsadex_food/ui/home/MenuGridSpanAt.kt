/*
 * Turns a per-item span function into the index-based form a lazy grid span callback takes: invoke
 * looks up items[i] and passes it with the span scope.
 */
package com.talsadex.talsadex_food.ui.home

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

private class MenuGridSpanAt(
    private val span: (LazyGridItemSpanScope, MenuItem) -> GridItemSpan,
    private val items: List<MenuItem>
) : Function2<LazyGridItemSpanScope, Int, GridItemSpan> {
    override operator fun invoke(scope: LazyGridItemSpanScope, i: Int): GridItemSpan {
        val item = items[i]
        return span(scope, item)
    }
}
