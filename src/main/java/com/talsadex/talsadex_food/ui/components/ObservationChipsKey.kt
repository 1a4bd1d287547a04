/*
 * Turns a grid index into an item key by applying key to the item at that index.
 */
package com.talsadex.talsadex_food.ui.components

private class ObservationChipsKey(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
