/*
 * Maps a list index to key(items[index]); an out-of-range index throws.
 */
package com.talsadex.talsadex_food.ui.print.Impresoras

internal class ImpresorasItemsDefault2(val key: (Any?) -> Any, val items: List<Any?>): Function1<Int, Any> {
    override fun invoke(index: Int): Any = key(items[index])
}
