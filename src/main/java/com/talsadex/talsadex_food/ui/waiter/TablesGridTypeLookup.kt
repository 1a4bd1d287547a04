/*
 * Maps an index to the content type that contentType returns for that item.
 */
package com.talsadex.talsadex_food.ui.waiter

class TablesGridTypeLookup(
    private val contentType: (item: Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType.invoke(this.items.get(index))
    }
}
