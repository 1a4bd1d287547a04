/*
 * Maps a list index to a key by applying key to the item at that index.
 */
package com.talsadex.talsadex_food.ui.waiter

class TablesContentKeyLookup(
    private val key: (item: Any?) -> Any,
    private val items: List<Any?>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        val it = this.items.get(index)
        return key.invoke(it)
    }
}
