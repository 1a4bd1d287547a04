/*
 * Maps a lazy-list index to the content type of the price range at that index.
 */
package com.talsadex.talsadex_food.ui.items.product.tabs

import com.talsadex.talsadex_food.models.api.ItemUnitTypePriceRanges

class RangeContentTypeLookup(
    private val contentType: (ItemUnitTypePriceRanges) -> Any?,
    private val items: List<ItemUnitTypePriceRanges>,
) : (Int) -> Any? {
    override fun invoke(it: Int): Any? = contentType(items[it])
}
