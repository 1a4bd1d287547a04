/*
 * Gives null for any item, so every item gets a null key.
 */
package com.talsadex.talsadex_food.ui.cash.attentionArea.tabs

object TablesContentGridNullKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
