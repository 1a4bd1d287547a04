/*
 * Turns a per-observation key function into an index-based key by applying it to the indexed item.
 */
package com.talsadex.talsadex_food.ui.components.dialogs

import com.talsadex.talsadex_food.models.api.Observations

class ObservationChipsItemKey(
    private val key: (Observations) -> Any,
    private val items: List<Observations>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
