/*
 * Turns an item-based grid span function into an index-based one. The given LazyGridItemSpanScope
 * is passed on unchanged together with items[index], so an index outside items throws.
 */
package com.talsadex.talsadex_food.ui.waiter

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

class DeliveryItemSpan(
    private val span: Function2<LazyGridItemSpanScope, Any?, GridItemSpan>,
    private val items: List<Any?>,
) : Function2<LazyGridItemSpanScope, Int, GridItemSpan> {

    override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan =
        span(scope, items[index])

}
