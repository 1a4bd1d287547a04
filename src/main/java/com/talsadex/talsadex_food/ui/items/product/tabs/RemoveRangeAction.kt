package com.talsadex.talsadex_food.ui.items.product.tabs

import com.talsadex.talsadex_food.models.api.ItemUnitTypePriceRanges
import com.talsadex.talsadex_food.models.api.ItemUnitTypes

// Reports a copy of the state without the price range whose id matches [range].
internal class RemoveRangeAction(
    private val state: ItemUnitTypes?,
    private val onStateChange: (ItemUnitTypes) -> Unit,
    private val range: ItemUnitTypePriceRanges,
) : () -> Unit {
    /**
     * When state is null nothing is reported; a null range list becomes empty, and every range
     * sharing the id is dropped.
     */
    override fun invoke() {
        onStateChange(state?.copy(
            itemUnitTypePriceRanges = state.itemUnitTypePriceRanges?.filter { it.id != range.id } ?: emptyList()
        ) ?: return)
    }
}
