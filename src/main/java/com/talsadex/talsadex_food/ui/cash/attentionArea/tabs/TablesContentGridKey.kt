/*
 * Turns a per-item key function into a lookup by list index.
 */
package com.talsadex.talsadex_food.ui.cash.attentionArea.tabs

internal class TablesContentGridKey<T>(
    private val key: (T) -> Any,
    private val items: List<T>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
