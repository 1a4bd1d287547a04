/*
 * A function object that ignores its argument and always returns null.
 */
package com.talsadex.talsadex_food.ui.home

object MenuGridNullKey : Function1<Any?, Nothing?> {
    override fun invoke(it: Any?): Nothing? = null
}
