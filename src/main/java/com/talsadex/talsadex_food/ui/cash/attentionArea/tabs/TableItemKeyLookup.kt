package com.talsadex.talsadex_food.ui.cash.attentionArea.tabs

/**
 * Maps a list index to the key of the item at that index.
 */
class TableItemKeyLookup(
    private val key: (Any?) -> Any,
    private val items: List<Any?>
) : (Int) -> Any {
    /**
     * Maps an index to the key of the item at that index. An index outside items throws
     * IndexOutOfBoundsException, and the list is read at call time, not copied.
     */
    override fun invoke(
        index: Int,
    ): Any {
        val _tableItems = items
        val _tableItem = _tableItems[index]
        return key(_tableItem)
    }
}
