/*
 * Renders one pending order line through SelectedProductItem and turns its edits into
 * CashViewModel calls keyed by the line's position. Content must be given an index inside
 * localOrden, since it reads that element directly. Quantity, price and takeaway changes go to the
 * view model. The observation button only fills the caller's dialog state and opens the dialog.
 */
package com.talsadex.talsadex_food.ui.cash.teamSize

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.talsadex.talsadex_food.models.api.LocalOrden
import com.talsadex.talsadex_food.ui.cash.SelectedProductItem
import com.talsadex.talsadex_food.ui.components.MessageState
import com.talsadex.talsadex_food.ui.components.MessageType
import com.talsadex.talsadex_food.viewModel.CashViewModel

// ════════════════════════════════════════════
//  SUBCOMPONENT: Order Item
// ════════════════════════════════════════════

internal class TabletPortraitOrderItems(
    private val localOrden: SnapshotStateList<LocalOrden>,
    private val cajaViewModel: CashViewModel,
    private val messageState: MessageState,
    private val currentObservation: MutableState<String>,
    private val currentProductIndex: MutableIntState,
    private val showObservationDialog: MutableState<Boolean>
) {
    @Composable
    fun Content(index: Int) {
        // The lambdas below capture this element and index, so each update is built from the line
        // as it was read in this composition.
        val orden = localOrden[index]
        SelectedProductItem(
            producto = orden,
            onQuantityChange = { qty ->
                if (qty > 0) cajaViewModel.updateProduct(index, orden.copy(quantity = qty))
                else cajaViewModel.removeProduct(index)
            },
            onPriceChange = { newPrice ->
                val updatedProduct = orden.product.copy(price = newPrice)
                cajaViewModel.updateProduct(index, orden.copy(product = updatedProduct))
            },
            onParaLlevarChange = { checked ->
                cajaViewModel.updateParaLlevar(index, checked)
                showMessage(
                    messageState,
                    if (checked) "✅ ${orden.product.description ?: "Producto"} para llevar"
                    else "🔄 ${orden.product.description ?: "Producto"} para consumo en local",
                    MessageType.Info
                )
            },
            onObservationClick = {
                currentObservation.value = orden.observation ?: ""
                currentProductIndex.intValue = index
                showObservationDialog.value = true
            },
            cajaViewModel = cajaViewModel
        )
    }
}
