/*
 * Key function that ignores its item and always returns null.
 */
package com.talsadex.talsadex_food.ui.print.bluetooth

object DevicesListNoKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
