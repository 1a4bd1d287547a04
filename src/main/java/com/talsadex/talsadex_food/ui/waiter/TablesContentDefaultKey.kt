/*
 * A key function that returns null for every item, whatever it is passed.
 */
package com.talsadex.talsadex_food.ui.waiter

class TablesContentDefaultKey : (Any?) -> Void? {
    override fun invoke(item: Any?): Void? = null

    companion object {
        @JvmField
        val INSTANCE = TablesContentDefaultKey()
    }
}
