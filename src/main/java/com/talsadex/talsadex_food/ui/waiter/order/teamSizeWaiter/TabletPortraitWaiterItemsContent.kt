/*
 * Builds one row of the pending-items list for a given index and connects OrderListItem's actions
 * to WaiterViewModel edits. Quantity changes replace the item with an updated copy, or remove it
 * when the quantity is zero or less. Take-away toggles update the item and post an info message.
 * The observation action loads the item's note and index into shared states and then opens the
 * dialog.
 */
package com.talsadex.talsadex_food.ui.waiter.order.teamSizeWaiter

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.talsadex.talsadex_food.models.api.LocalOrdenFood
import com.talsadex.talsadex_food.ui.components.MessageState
import com.talsadex.talsadex_food.ui.components.MessageType
import com.talsadex.talsadex_food.ui.waiter.order.OrderListItem
import com.talsadex.talsadex_food.viewModel.WaiterViewModel

//Contenido para Tablet Portrait Waiter - Items
internal class TabletPortraitWaiterItemsContent(
    private val localOrdenWaiter: List<LocalOrdenFood>,
    private val waiterViewModel: WaiterViewModel,
    private val messageState: MessageState,
    private val currentObservation: MutableState<String>,
    private val currentProductIndex: MutableIntState,
    private val showObservationDialog: MutableState<Boolean>
) {
    @Composable
    fun Content(index: Int) {
        // The index must be inside localOrdenWaiter; otherwise this throws
        // IndexOutOfBoundsException.
        val item = localOrdenWaiter[index]
        // Keying on item rebuilds the callback when the item changes, so the copy below starts
        // from current fields and not a stale snapshot.
        val onQuantityChange = remember<(Int) -> Unit>(waiterViewModel, index, item) {
            {

                newQuantity ->
                if (newQuantity > 0) {
                    // For example, 3 becomes quantity 3.0, and all other fields come from item.
                    waiterViewModel.updateProductItem(index, item.copy(quantity = newQuantity.toDouble()))
                } else {
                    // Removing shifts later entries down by one, so other rows' indexes change.
                    waiterViewModel.removeProduct(index)
                }
            }
        }

        val onParaLlevar = remember<Function1<Boolean, Unit>>(waiterViewModel, index, item, messageState) {
            { isParaLlevar: Boolean ->
                waiterViewModel.updateParaLlevarItem(index, isParaLlevar)
                // A null description falls back to "Producto" so the message always names
                // something.
                val productName = item.product.description ?: "Producto"
                if (isParaLlevar) {
                    showMessage(messageState, "✅ $productName para llevar", MessageType.Info)
                } else {
                    showMessage(messageState, "🔄 $productName para consumo en local", MessageType.Info)
                }
            }
        }

        val onObservation = remember<() -> Unit>(item, index) {
            {
                // A null observation becomes an empty string. The text and index are set before
                // the dialog is shown, so it opens on this item's data.
                setCurrentObservation(currentObservation, item.observation ?: "")
                setCurrentProductIndex(currentProductIndex, index)
                setShowObservationDialog(showObservationDialog, true)
            }
        }

        OrderListItem(
            orderFoodItem = item,
            onQuantityChange = onQuantityChange,
            onParaLlevarChange = onParaLlevar,
            onObservationClick = onObservation,
            waiteViewModel = waiterViewModel
        )
    }
}
