/*
 * Maps a grid index to a key by applying the per-item key function to items[i].
 */
package com.talsadex.talsadex_food.ui.home

private class MenuGridKeyAt(
    private val key: Function1<MenuItem, Any?>,
    private val items: List<MenuItem>
) : Function1<Int, Any?> {
    override operator fun invoke(i: Int): Any? {
        val item = items[i]
        return key(item)
    }
}
