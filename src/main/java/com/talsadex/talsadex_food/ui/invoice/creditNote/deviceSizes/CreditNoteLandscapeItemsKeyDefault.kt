/*
 * A stateless function object that maps any item, null included, to null.
 */
package com.talsadex.talsadex_food.ui.invoice.creditNote.deviceSizes

/**
 * Default content type for credit note items: none
 */
internal object CreditNoteLandscapeItemsKeyDefault : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? {
        return null
    }
}
