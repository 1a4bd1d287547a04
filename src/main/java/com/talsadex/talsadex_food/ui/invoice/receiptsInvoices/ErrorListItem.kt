/*
 * Renders one lazy-list row that shows a fixed error text, passing the constructor's message
 * unchanged to ErrorViewSin.
 */
package com.talsadex.talsadex_food.ui.invoice.receiptsInvoices

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.talsadex.talsadex_food.ui.components.ErrorViewSin

class ErrorListItem(private val errorMessage: String) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        ErrorViewSin(message = errorMessage)
    }
}
