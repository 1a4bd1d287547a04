/*
 * Turns a per-item key function into an index-based one; an index outside items throws.
 */
package com.talsadex.talsadex_food.ui.invoice.components.bottomSheets

class ItemKeySelector(private val key: Function1<Any?, Any?>, private val items: List<Any?>) : Function1<Int, Any?> {
        override fun invoke(index: Int): Any? {
            return key.invoke(items.get(index))
        }
    }
