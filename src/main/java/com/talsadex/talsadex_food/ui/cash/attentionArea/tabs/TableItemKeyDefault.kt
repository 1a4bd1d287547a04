package com.talsadex.talsadex_food.ui.cash.attentionArea.tabs

/**
 * Default item key that returns null for every item.
 */
object TableItemKeyDefault : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
