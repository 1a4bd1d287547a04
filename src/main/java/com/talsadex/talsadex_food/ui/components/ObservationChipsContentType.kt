/*
 * Maps a grid index to a content type by applying contentType to the item stored at that index.
 */
package com.talsadex.talsadex_food.ui.components

private class ObservationChipsContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
