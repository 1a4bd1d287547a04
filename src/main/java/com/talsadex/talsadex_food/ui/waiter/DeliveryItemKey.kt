/*
 * Maps an index to items[index], then returns the wrapped key function's result for that item.
 */
package com.talsadex.talsadex_food.ui.waiter

internal class DeliveryItemKey(
    private val key: Function1<Any?, Any?>,
    private val items: List<Any?>,
) : Function1<Int, Any?> {

    override fun invoke(index: Int): Any? = key(items[index])
}
