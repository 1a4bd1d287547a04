/*
 * Renders one lazy-grid cell that shows a fixed error text, passing the constructor's message
 * unchanged to ErrorViewSin.
 */
package com.talsadex.talsadex_food.ui.invoice.receiptsInvoices

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable

import com.talsadex.talsadex_food.ui.components.ErrorViewSin

class ErrorGridItem(private val errorMessage: String) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope) {
        ErrorViewSin(message = errorMessage)
    }
}
