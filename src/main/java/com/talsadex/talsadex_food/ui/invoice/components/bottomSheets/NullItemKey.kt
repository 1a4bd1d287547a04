/*
 * Key function that returns null for any item given to it.
 */
package com.talsadex.talsadex_food.ui.invoice.components.bottomSheets

object NullItemKey : Function1<Any?, Any?> {
        override fun invoke(item: Any?): Any? = null
    }
