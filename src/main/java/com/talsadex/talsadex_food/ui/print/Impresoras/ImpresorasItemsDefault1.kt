/*
 * Function that ignores its argument and always returns null.
 */
package com.talsadex.talsadex_food.ui.print.Impresoras

internal object ImpresorasItemsDefault1 : Function1<Any?, Void?> {
    override fun invoke(it: Any?): Void? = null
}
