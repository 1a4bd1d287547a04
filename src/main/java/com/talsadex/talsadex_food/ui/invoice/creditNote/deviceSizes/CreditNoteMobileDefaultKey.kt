/*
 * Key function that returns null for every item it receives.
 */
package com.talsadex.talsadex_food.ui.invoice.creditNote.deviceSizes

object CreditNoteMobileDefaultKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
