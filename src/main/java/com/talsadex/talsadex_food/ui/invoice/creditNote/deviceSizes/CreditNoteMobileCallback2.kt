/*
 * Does nothing when invoked; passed as each card's delete-click handler.
 */
package com.talsadex.talsadex_food.ui.invoice.creditNote.deviceSizes

internal object CreditNoteMobileCallback2 : () -> Unit {
    override fun invoke() {
        // No action
    }
}
