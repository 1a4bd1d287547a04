/*
 * Adapts a per-item key function to an index-based one: index i yields key(items[i]).
 */
package com.talsadex.talsadex_food.ui.invoice.creditNote.deviceSizes

/**
 * Key function for credit note items
 */
internal class CreditNoteLandscapeItemsKey(
    private val key: (Any?) -> Any?,
    private val items: List<*>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return key.invoke(items[index])
    }
}
