/*
 * Turns a per-item content-type function into a lookup by index over a fixed list.
 */
package com.talsadex.talsadex_food.ui.print.bluetooth

class DevicesListContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
