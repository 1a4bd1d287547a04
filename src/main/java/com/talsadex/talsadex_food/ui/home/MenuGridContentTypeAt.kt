/*
 * Turns a per-item content-type function into an index-based one: invoke(i) applies contentType to
 * items[i].
 */
package com.talsadex.talsadex_food.ui.home

private class MenuGridContentTypeAt(
    private val contentType: Function1<MenuItem, Any?>,
    private val items: List<MenuItem>
) : Function1<Int, Any?> {
    override operator fun invoke(i: Int): Any? {
        val item = items[i]
        return contentType(item)
    }
}
