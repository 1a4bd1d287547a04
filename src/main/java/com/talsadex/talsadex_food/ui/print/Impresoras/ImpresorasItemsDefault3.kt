/*
 * Maps a list index to contentType(items[index]); an index outside items throws
 * IndexOutOfBoundsException.
 */
package com.talsadex.talsadex_food.ui.print.Impresoras

internal class ImpresorasItemsDefault3(val contentType: (Any?) -> Any, val items: List<Any?>): Function1<Int, Any> {
    override fun invoke(index: Int): Any {
        return contentType(items[index])
    }
}
