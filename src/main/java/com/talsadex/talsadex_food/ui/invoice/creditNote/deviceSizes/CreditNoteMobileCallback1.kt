/*
 * Does nothing when invoked; passed as each card's edit-click handler.
 */
package com.talsadex.talsadex_food.ui.invoice.creditNote.deviceSizes

internal object CreditNoteMobileCallback1 : () -> Unit {
    override fun invoke() {
        // No action
    }
}
