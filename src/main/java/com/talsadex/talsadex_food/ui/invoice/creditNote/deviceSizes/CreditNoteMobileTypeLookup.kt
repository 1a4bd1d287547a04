/*
 * Maps a list index to a content type by applying the given function to that item.
 */
package com.talsadex.talsadex_food.ui.invoice.creditNote.deviceSizes

class CreditNoteMobileTypeLookup(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType.invoke(items[index])
}
