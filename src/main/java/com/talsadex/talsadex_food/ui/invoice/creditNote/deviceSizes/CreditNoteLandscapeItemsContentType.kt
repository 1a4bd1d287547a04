/*
 * Adapts a per-item content-type function to index lookup: index 2 yields contentType(items[2]).
 */
package com.talsadex.talsadex_food.ui.invoice.creditNote.deviceSizes

/**
 * Content type for credit note items
 */
internal class CreditNoteLandscapeItemsContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<*>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType.invoke(items[index])
    }
}
