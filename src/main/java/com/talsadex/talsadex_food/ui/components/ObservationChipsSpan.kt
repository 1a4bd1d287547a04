/*
 * Adapts a per-item span function to the index-based span callback that a lazy grid takes.
 */
package com.talsadex.talsadex_food.ui.components

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

private class ObservationChipsSpan(
    private val span: (LazyGridItemSpanScope, Any?) -> GridItemSpan,
    private val items: List<Any?>,
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    /**
     * The qualified this selects the span field, because the parameter named span shadows it.
     */
    override fun invoke(span: LazyGridItemSpanScope, index: Int): GridItemSpan =
        this@ObservationChipsSpan.span(span, items[index])
}
