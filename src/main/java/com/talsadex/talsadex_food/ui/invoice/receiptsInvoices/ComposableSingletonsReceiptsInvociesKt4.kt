/*
 * EmptyListMessage for "Comprobantes de Pago" as a LazyItemScope lambda, the plain-list
 * counterpart of the grid empty state.
 */
package com.talsadex.talsadex_food.ui.invoice.receiptsInvoices

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.talsadex.talsadex_food.ui.components.empty.EmptyListMessage

internal object ComposableSingletonsReceiptsInvociesKt4 {
    val content: @Composable LazyItemScope.() -> Unit = {
        EmptyListMessage("Comprobantes de Pago")
    }
}
