/*
 * Turns a per-item content-type function into a lookup by list index.
 */
package com.talsadex.talsadex_food.ui.cash.attentionArea.tabs

internal class TablesContentItemsContentType<T>(
    private val contentType: (T) -> Any?,
    private val items: List<T>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
