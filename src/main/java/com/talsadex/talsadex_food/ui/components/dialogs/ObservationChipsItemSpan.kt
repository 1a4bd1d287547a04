/*
 * Adapts a per-observation span function to the grid's index-based span callback. It looks up the
 * item by index and calls the function with the grid's span scope as its receiver, so the function
 * can read that scope's properties.
 */
package com.talsadex.talsadex_food.ui.components.dialogs

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

import com.talsadex.talsadex_food.models.api.Observations

class ObservationChipsItemSpan(
    private val span: LazyGridItemSpanScope.(Observations) -> GridItemSpan,
    private val items: List<Observations>,
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan =
        scope.span(items[index])
}
