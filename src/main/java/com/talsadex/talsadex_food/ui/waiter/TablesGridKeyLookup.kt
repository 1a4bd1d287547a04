/*
 * Maps an index to a key by running key on the item at that index.
 */
package com.talsadex.talsadex_food.ui.waiter

class TablesGridKeyLookup(
    private val key: (item: Any?) -> Any,
    private val items: List<Any?>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        val it = this.items.get(index)
        return key.invoke(it)
    }
}
