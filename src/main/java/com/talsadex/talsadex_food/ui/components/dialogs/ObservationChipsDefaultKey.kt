/*
 * Ignores its argument and returns null for every input.
 */
package com.talsadex.talsadex_food.ui.components.dialogs

object ObservationChipsDefaultKey : (Any?) -> Any? {
    override fun invoke(it: Any?) = null
}
