package com.talsadex.talsadex_food.ui.waiter.order.teamSizeWaiter

import android.content.Context
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.talsadex.talsadex_food.models.api.Configurations
import com.talsadex.talsadex_food.models.api.Foods
import com.talsadex.talsadex_food.models.api.OrdenT
import com.talsadex.talsadex_food.models.api.SalesmanT
import com.talsadex.talsadex_food.ui.components.MessageState
import com.talsadex.talsadex_food.ui.components.MessageType
import com.talsadex.talsadex_food.viewModel.ConfigurationViewModel
import com.talsadex.talsadex_food.viewModel.RecetaStockViewModel
import com.talsadex.talsadex_food.viewModel.WaiterViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

// ============================================================
// LECTURA DE ESTADOS (no-composables)
// ============================================================

private fun isFirstFlagSet(state: MutableState<Boolean>) = state.value
fun setFirstFlag(state: MutableState<Boolean>, v: Boolean) { state.value = v }

private fun isSecondFlagSet(state: MutableState<Boolean>) = state.value
fun setSecondFlag(state: MutableState<Boolean>, v: Boolean) { state.value = v }

private fun isThirdFlagSet(state: MutableState<Boolean>) = state.value
fun setThirdFlag(state: MutableState<Boolean>, v: Boolean) { state.value = v }

private fun isFourthFlagSet(state: MutableState<Boolean>) = state.value
fun setFourthFlag(state: MutableState<Boolean>, v: Boolean) { state.value = v }

fun isFifthFlagSet(state: MutableState<Boolean>) = state.value
fun setFifthFlag(state: MutableState<Boolean>, v: Boolean) { state.value = v }

fun isSixthFlagSet(state: MutableState<Boolean>) = state.value
fun setSixthFlag(state: MutableState<Boolean>, v: Boolean) { state.value = v }

fun isSeventhFlagSet(state: MutableState<Boolean>) = state.value
fun setSeventhFlag(state: MutableState<Boolean>, v: Boolean) { state.value = v }

fun isEighthFlagSet(state: MutableState<Boolean>) = state.value
fun setEighthFlag(state: MutableState<Boolean>, v: Boolean) { state.value = v }

fun isNinthFlagSet(state: MutableState<Boolean>) = state.value
fun setNinthFlag(state: MutableState<Boolean>, v: Boolean) { state.value = v }

private fun readSearchText(state: MutableState<String>) = state.value
private fun readQuantity(state: MutableState<Int?>) = state.value
private fun readObservationIndex(state: MutableIntState) = state.intValue
private fun readObservationText(state: MutableState<String>) = state.value
private fun readErrorMessage(state: MutableState<String>) = state.value
fun readNoteText(state: MutableState<String>) = state.value
fun readSelectedId(state: MutableState<Int?>) = state.value
fun readSalesman(state: MutableState<SalesmanT?>) = state.value

// ============================================================
// MENSAJES
// ============================================================

fun showMessage(
    state: MessageState,
    message: String,
    type: MessageType = MessageType.Neutral
) {
    state.showMessage(message, type)
}

// ============================================================
// MANEJO DEL BOTÓN FÍSICO ATRÁS
// ============================================================

private fun handleBackPress(
    model: WaiterViewModel,
    onCleared: () -> Unit,
    showAddObservationDialog: MutableState<Boolean>,
    showMenu: MutableState<Boolean>,
    showCheckoutDialog: MutableState<Boolean>,
    showDeliveryErrorDialog: MutableState<Boolean>
) {
    // Back press closes one layer at a time: observation dialog first, then menu, checkout dialog
    // and delivery error dialog; only when none is open does it clear the order and call
    // onCleared.
    when {
        isFirstFlagSet(showAddObservationDialog) -> setFirstFlag(showAddObservationDialog, false)
        isSecondFlagSet(showMenu)        -> setSecondFlag(showMenu, false)
        isThirdFlagSet(showCheckoutDialog) -> setThirdFlag(showCheckoutDialog, false)
        isFourthFlagSet(showDeliveryErrorDialog) -> setFourthFlag(showDeliveryErrorDialog, false)
        else -> { model.clearAll(); onCleared() }
    }
}

// ============================================================
// HANDLERS DE EVENTOS
// ============================================================

private fun onFoodSelected(
    scope: CoroutineScope,
    model: WaiterViewModel,
    context: Context,
    recetaStockViewModel: RecetaStockViewModel,
    configuration: State<Configurations?>,
    messageState: MessageState,
    food: Foods
) {
    // Items whose unit_type_id is "ZZ" skip the stock check below, even when sales_stock is on.
    val manip = food.item.unit_type_id == "ZZ"
    when {
        // A set (is_set == 1) is added asynchronously through addFoodSetItems and bypasses the
        // stock check and the success message here.
        food.item.is_set == 1 -> scope.launch {
            addFoodSetItems(
                context, recetaStockViewModel, food,
                model, configuration, messageState
            )
        }
        // Blocks the add only when the configuration enables stock control and stock is not above
        // zero; a null configuration lets the product through.
        !manip && readConfigurations(configuration)?.sales_stock == true
                && !(food.stock.toDouble() > 0.0) ->
            showMessage(messageState, "No hay stock disponible", MessageType.Error)
        else -> {
            model.addProduct(food)
            showMessage(
                messageState,
                "${food.description.take(30)} agregado ✓",
                MessageType.Success
            )
        }
    }
}

private fun onDeliverySent(
    model: WaiterViewModel,
    onClearOrderId: () -> Unit,
    messageState: MessageState
) {
    showMessage(messageState, "Orden de delivery enviada correctamente", MessageType.Success)
    // The sending state is reset before clearing the order id so a later send starts from a clean
    // state.
    model.resetSendingState()
    onClearOrderId()
}

private fun onDeliveryError(
    scope: CoroutineScope,
    errorMessage: MutableState<String>,
    showDeliveryErrorDialog: MutableState<Boolean>,
    onNavigateBackToForm: () -> Unit,
    message: String
) {
    setErrorMessage(errorMessage, message)
    setFourthFlag(showDeliveryErrorDialog, true)
    scope.launch {
        // The delivery error dialog stays visible for 3000 ms, then the flag and message are reset
        // before returning to the form, so the form never reopens with a stale error.
        delay(3000)
        setFourthFlag(showDeliveryErrorDialog, false)
        setErrorMessage(errorMessage, "")
        onNavigateBackToForm()
    }
}

private fun onObservationChanged(
    model: WaiterViewModel,
    observation: MutableState<String>,
    observationIndex: MutableIntState,
    showAddObservationDialog: MutableState<Boolean>,
    newObservation: String
) {
    setObservation(observation, newObservation)
    // An index of -1 means no order row is being edited, so only the local text is updated and the
    // model is left untouched.
    if (readObservationIndex(observationIndex) != -1) {
        model.updateObservation(readObservationIndex(observationIndex), newObservation)
    }
    // The dialog closes whether or not a row was updated.
    setFirstFlag(showAddObservationDialog, false)
}

// ============================================================
// LISTA DEL PEDIDO
// ============================================================

private fun LazyListScope.populateOrderList(
    keysOrderItems: List<Int>,
    couterVouchers: List<VouchersT>?,
    isRegisted: Boolean?,
    orderT: OrdenT?,
    configurationViewModel: ConfigurationViewModel,
    model: WaiterViewModel,
    context: Context,
    configuration: State<Configurations?>,
    messageState: MessageState,
    note: MutableState<String>,
    observationIndex: MutableIntState,
    showAddObservationDialog: MutableState<Boolean>,
    lastItemId: MutableState<Int?>,
    orderId: String,
    showExpandedDiscount: MutableState<Boolean>,
    showExpandedCardDiscount: MutableState<Boolean>,
    showExpandedCounterVoucher: MutableState<Boolean>
) {
    // Header
    item {
        headerItem(
            configurationViewModel, model,
            context, keysOrderItems, configuration
        ).invoke()
    }

    // Lista de items del pedido
    items(keysOrderItems.size) { index ->
        itemRow(
            keysOrderItems, model, messageState,
            note, observationIndex, showAddObservationDialog
        ).invoke(index)
    }

    // Sección de vouchers / pedidos pendientes de pago
    if (keysOrderItems.isEmpty()) {
        // With an empty order, existing vouchers are shown as pending orders instead of the
        // voucher section.
        if (couterVouchers?.isNotEmpty() == true) {
            item { pendingOrdersRow().invoke() }
        }
    }

    // With items in the order, vouchers get their own section; the two branches never both apply.
    if (keysOrderItems.isNotEmpty()) {
        if (couterVouchers?.isNotEmpty() == true) {
            item { voucherSectionRowA().invoke() }
        }
    }

    // Totales
    val shouldShowTotals = (isRegisted == true && orderT != null)
            || (isRegisted == false && readSelectedId(lastItemId) != null && orderT != null)

    // Totals need a loaded order: a registered order shows them whenever orderT exists, an
    // unregistered one also needs a selected item; a null isRegisted never shows them.
    if (shouldShowTotals) {
        if (couterVouchers?.isNotEmpty() == true) {
            item {
                // orderT is non-null here because shouldShowTotals requires it; couterVouchers is
                // non-empty by the check above.
                totalsRow(
                    orderId, orderT!!, isRegisted, couterVouchers!!
                ).invoke()
            }
        }

        // Items de pedidos pendientes registrados
        items(orderT!!.orden_items.size) { index ->
            orderItemRow(
                orderT, configurationViewModel,
                showExpandedDiscount,
                showExpandedCardDiscount,
                showExpandedCounterVoucher
            ).invoke(index)
        }
    }
}
