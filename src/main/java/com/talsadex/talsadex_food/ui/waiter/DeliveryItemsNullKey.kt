/*
 * A singleton function that returns null for any item passed to it.
 */
package com.talsadex.talsadex_food.ui.waiter

object DeliveryItemsNullKey : Function1<Any?, Nothing?> {
    override fun invoke(item: Any?): Nothing? = null
}
