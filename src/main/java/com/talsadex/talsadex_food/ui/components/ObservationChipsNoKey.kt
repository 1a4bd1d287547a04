/*
 * A key function that returns null for every item it is given.
 */
package com.talsadex.talsadex_food.ui.components

private object ObservationChipsNoKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
