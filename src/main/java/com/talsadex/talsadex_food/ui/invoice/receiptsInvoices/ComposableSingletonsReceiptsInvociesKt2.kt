/*
 * Holds a single lazy grid item lambda that shows EmptyListMessage for "Comprobantes de Pago",
 * kept in an object.
 */
package com.talsadex.talsadex_food.ui.invoice.receiptsInvoices

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import com.talsadex.talsadex_food.ui.components.empty.EmptyListMessage

internal object ComposableSingletonsReceiptsInvociesKt2 {
    val content: @Composable LazyGridItemScope.() -> Unit = {
        EmptyListMessage("Comprobantes de Pago")
    }
}
