/*
 * Renders one row of the pending-order list by handing the order at a given index to
 * SelectedProductItem and wiring its callbacks to CashViewModel. Quantity, price and takeaway
 * edits go to the view model by that index. The observation edit is not applied here: it loads the
 * current note and index into shared state held by the caller and raises the dialog flag.
 */
package com.talsadex.talsadex_food.ui.cash.teamSize

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

import com.talsadex.talsadex_food.models.api.LocalOrden
import com.talsadex.talsadex_food.ui.cash.SelectedProductItem
import com.talsadex.talsadex_food.ui.components.MessageState
import com.talsadex.talsadex_food.ui.components.MessageType
import com.talsadex.talsadex_food.viewModel.CashViewModel

/**
 * Works as the item lambda of a lazy list, taking the item scope and position. The index is used
 * both to read localOrden and to address the view model, so the two must list orders in the same
 * order.
 */
class OrdenListItems(
    private val localOrden: List<LocalOrden>,
    private val cajaViewModel: CashViewModel,
    private val messageState: MessageState,
    private val currentObservation: MutableState<String>,
    private val currentProductIndex: MutableIntState,
    private val showObservationDialog: MutableState<Boolean>
) : @Composable (LazyItemScope, Int) -> Unit {

    @Composable
    override fun invoke(itemScope: LazyItemScope, index: Int) {
        // Throws if index is outside localOrden, so the list must be sized from this same list.
        val selectedOrden = localOrden[index]
        // Each callback closes over selectedOrden as it was at this composition and changes only
        // the edited field of a copy. The observation click sets the note, with null becoming an
        // empty string, and the index before it sets the dialog flag.
        SelectedProductItem(
            producto = selectedOrden,
            onQuantityChange = { newQuantity ->
                if (newQuantity > 0) {
                    // Any positive quantity replaces the order at this index with a copy, e.g. 2
                    // becomes 3.
                    cajaViewModel.updateProduct(
                        index,
                        selectedOrden.copy(quantity = newQuantity)
                    )
                } else {
                    // A quantity of zero or below, e.g. decrementing from 1 to 0, removes the
                    // order at this index instead of storing it.
                    cajaViewModel.removeProduct(index)
                }
            },

            onPriceChange = { newPrice ->
                val updatedOrden = selectedOrden.copy(
                    product = selectedOrden.product.copy(price = newPrice)
                )
                cajaViewModel.updateProduct(index, updatedOrden)
            },
            onParaLlevarChange = { isParaLlevar ->

                cajaViewModel.updateParaLlevar(index, isParaLlevar)

                val message = if (isParaLlevar) {
                    "✅ ${selectedOrden.product.description} para llevar"
                } else {
                    "🔄 ${selectedOrden.product.description} para consumo en local"
                }
                showMessage(messageState, message, MessageType.Info)
            },


            onObservationClick = {


                currentObservation.value = selectedOrden.observation ?: ""
                currentProductIndex.intValue = index
                showObservationDialog.value = true


            },
            cajaViewModel = cajaViewModel
        )
    }
}
