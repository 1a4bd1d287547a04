/*
 * Turns a per-item span function into an index-based one for a lazy grid. It passes the grid span
 * scope through unchanged along with the item at that index.
 */
package com.talsadex.talsadex_food.ui.invoice.creditNote.deviceSizes

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

/**
 * Span function for credit note items in landscape
 */
internal class CreditNoteLandscapeItemsSpan(
    private val span: (LazyGridItemSpanScope, Any?) -> GridItemSpan,
    private val items: List<*>
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    /**
     * An index outside items throws from the list lookup.
     */
    override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan {
        return span.invoke(scope, items[index])
    }
}
