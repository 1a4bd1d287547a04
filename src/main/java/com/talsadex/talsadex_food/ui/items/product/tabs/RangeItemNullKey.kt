/*
 * Returns null for every argument, whatever it is.
 */
package com.talsadex.talsadex_food.ui.items.product.tabs

object RangeItemNullKey : (Any) -> Nothing? {
    override fun invoke(it: Any): Nothing? = null
}
