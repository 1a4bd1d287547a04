/*
 * Draws one price-range row of a lazy list, pairing the range at the given index with a callback
 * that drops that range from the state.
 */
package com.talsadex.talsadex_food.ui.items.product.tabs

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.talsadex.talsadex_food.models.api.ItemUnitTypePriceRanges
import com.talsadex.talsadex_food.models.api.ItemUnitTypes

class ItemsRangeContent(
    private val items: List<ItemUnitTypePriceRanges>,
    private val state: ItemUnitTypes?,
    private val onStateChange: (ItemUnitTypes) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val range = items[index]
        // Remembered on state, range and callback, so recomposition reuses one action object until
        // any of the three changes.
        val onRemove = remember(state, range, onStateChange) { RemoveRangeAction(state, onStateChange, range) }
        RangeItem(range, onRemove)
    }
}
