/*
 * Renders the waiter's order panel for a landscape tablet: an optional salesman picker, a
 * reference field with a length limit, and a horizontally scrolling row of action buttons. The
 * caller owns all screen state and passes it in as Compose State objects, so this class only reads
 * and writes them. Content draws the three sections in that fixed order. Send buttons appear only
 * while the local order list has items. Delete, reprint and pre-cuenta buttons appear only when an
 * order id is given. Each network action reads the token from the "app_prefs" shared preferences
 * and hands the request to a view model.
 */
package com.talsadex.talsadex_food.ui.waiter.order.teamSizeWaiter

import android.content.Context
import android.util.Log
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.width
import kotlinx.coroutines.delay
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.talsadex.talsadex_food.util.getSavedFqdn
import com.talsadex.talsadex_food.models.api.LocalOrdenFood
import com.talsadex.talsadex_food.models.api.SalesmanT
import com.talsadex.talsadex_food.ui.components.MessageState
import com.talsadex.talsadex_food.ui.components.MessageType
import com.talsadex.talsadex_food.viewModel.ConfigurationViewModel
import com.talsadex.talsadex_food.viewModel.PreCuentaCashViewModel
import com.talsadex.talsadex_food.viewModel.RePrinterOrdenCashViewModel
import com.talsadex.talsadex_food.viewModel.RePrinterOrdenViewModel
import com.talsadex.talsadex_food.viewModel.WaiterViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.text.toIntOrNull

/**
 * Holds no state of its own. Every MutableState passed here is also written by the caller's
 * dialogs and screens, so a value set here, such as isToCarry or showDeleteOrderDialog, is seen
 * there on the next recomposition.
 */
internal class TabletLandscapeWaiterContent(
    private val configurationViewModel: ConfigurationViewModel,
    private val salesmanDropdownExpanded: MutableState<Boolean>,
    private val selectedSalesman: MutableState<SalesmanT?>,
    private val salesmanList: State<List<SalesmanT>>,
    private val reference: MutableState<String>,
    private val characterLimit: Int,
    private val localOrdenWaiter: List<LocalOrdenFood>,
    private val tabledelivery: String?,
    private val waiterViewModel: WaiterViewModel,
    private val isSendingOrder: State<Boolean>,
    private val context: Context,
    private val messageState: MessageState,
    private val tableid: String,
    private val ordenId: Int?,
    private val onBack: () -> Unit,
    private val scope: CoroutineScope,
    private val deleteMozo: Boolean?,
    private val rePrinterCash: Boolean?,
    private val rePrinterOrdenCashViewModel: RePrinterOrdenCashViewModel,
    private val rePrinterOrdenViewModel: RePrinterOrdenViewModel,
    private val printPosWorker: Boolean?,
    private val preCuentaCashViewModel: PreCuentaCashViewModel,
    private val showFormDeliveryDialog: MutableState<Boolean>,
    private val isToCarry: MutableState<Boolean>,
    private val errorDialogMessage: MutableState<String>,
    private val showErrorDialog: MutableState<Boolean>,
    private val showDeleteOrderDialog: MutableState<Boolean>,
    private val isRePrintCashButtonEnabled: MutableState<Boolean>,
    private val isRePrintButtonEnabled: MutableState<Boolean>,
    private val isPreCuentaButtonEnabled: MutableState<Boolean>
) {
    // Must be called from composition. The salesman section may emit nothing, in which case the
    // reference field moves to the top of the column.
    @Composable
    fun Content() {
        Column(
            modifier = Modifier.padding(2.dp)
        ) {
            TabletLandscapeSalesmanSection()
            TabletLandscapeReferenceField()
            Spacer(modifier = Modifier.height(16.dp))
            TabletLandscapeActionButtons()
        }
    }

    @Composable
    private fun TabletLandscapeSalesmanSection() {
        // The picker is shown only when seller_mozo is exactly true. A null configuration or a
        // null flag hides it, and sendOrder then does not require a salesman either.
        if (configurationViewModel.configurations.value?.seller_mozo != true) {
            return
        }

        Box(modifier = Modifier
            .fillMaxWidth()
            .padding(bottom = 8.dp)
        ){
            // The whole bordered box is the tap target, and it only opens the menu. The
            // DropdownMenu inside this Box is anchored to it, and it closes through
            // onDismissRequest.
            Box(modifier = Modifier
                .fillMaxWidth()
                .background(Color.White, RoundedCornerShape(8.dp))
                .border(1.dp, Color.LightGray, RoundedCornerShape(8.dp))
                .clickable { salesmanDropdownExpanded.value = true }
                .height(36.dp)) {
                // Contenido del dropdown
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 12.dp, vertical = 8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.SpaceBetween
                ) {
                    // While no salesman is chosen, the label shows a grey italic prompt instead of
                    // a name. The colour and style switch back as soon as selectedSalesman is set.
                    Text(
                        text = selectedSalesman.value?.name ?: "Seleccionar vendedor",
                        color = if (selectedSalesman.value != null) Color.Black else Color.Gray,
                        fontSize = 14.sp,
                        fontStyle = if (selectedSalesman.value != null) FontStyle.Normal else FontStyle.Italic
                    )
                    Icon(
                        imageVector = Icons.Default.ArrowDropDown,
                        contentDescription = "Desplegar vendedores",
                        tint = Color.Gray
                    )
                }
                DropdownMenu(
                    expanded = salesmanDropdownExpanded.value,
                    onDismissRequest = { salesmanDropdownExpanded.value = false },
                    modifier = Modifier
                        .fillMaxWidth(0.36f)
                        .background(Color.White, RoundedCornerShape(8.dp))
                ) {
                    // Receives the list state and both mutable states, so choosing an item can
                    // change the selection and the expanded flag that this section reads.
                    SalesmanDropdownItems(salesmanList, selectedSalesman, salesmanDropdownExpanded)
                }
            }
        }
    }

    @Composable
    private fun TabletLandscapeReferenceField() {
        Box(modifier = Modifier
            .fillMaxWidth()
            .height(36.dp)
            .background(Color.White, RoundedCornerShape(8.dp))
            .border(1.dp, Color.LightGray, RoundedCornerShape(8.dp))
            .padding(horizontal = 12.dp, vertical = 8.dp)
        ) {
            // The field stores nothing itself. Its text always comes from reference.value, so
            // clearing reference after a send empties the field.
            BasicTextField(
                value = reference.value,
                onValueChange = { newText ->
                    if (newText.length <= characterLimit) {
                        reference.value = newText
                    }
                },
                modifier = Modifier.fillMaxSize(),
                textStyle = TextStyle(color = Color.Black, fontSize = 14.sp),
                singleLine = true,
                decorationBox = { innerTextField ->
                    ReferenceDecoration(reference, innerTextField)
                }
            )
        }
    }

    @Composable
    private fun TabletLandscapeActionButtons() {
        Column(modifier = Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
            // The buttons sit in one row that scrolls sideways, so when all of them are shown, the
            // ones that don't fit stay reachable instead of being squeezed.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .horizontalScroll(rememberScrollState()),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // With an empty local order list there is nothing to send, so neither the send
                // buttons nor the take-away toggle are drawn.
                if (localOrdenWaiter.isNotEmpty()){
                    when {
                        // Only the exact string "1" selects the delivery path. A null value or any
                        // other string falls through to the dine-in buttons.
                        tabledelivery == "1" -> {
                            // On the delivery path the button only opens the delivery form dialog;
                            // it does not call sendOrder. Its colour turns grey while
                            // isSendingOrder is true, but the button stays clickable.
                            Button(
                                onClick = { showFormDeliveryDialog.value = true },
                                modifier = Modifier.padding(end = 8.dp),
                                shape = RoundedCornerShape(10.dp),
                                colors = ButtonDefaults.buttonColors(
                                    containerColor = if (!isSendingOrder.value) Color(0xFF0066C4) else Color(0xFF6B6B6B)
                                )
                            ) {
                                SendOrderButtonDeliveryContent(waiterViewModel)
                            }
                        }
                        else -> {
                            // The colour reflects the current isToCarry value: green when the
                            // order is to take away, grey otherwise.
                            Button(
                                onClick = {
                                    toggleToCarry(waiterViewModel, isToCarry)
                                },
                                modifier = Modifier.padding(end = 8.dp),
                                shape = RoundedCornerShape(10.dp),
                                colors = ButtonDefaults.buttonColors(
                                    containerColor = if (isToCarry.value) Color(0xFF28A745) else Color(0xFF6B6B6B)
                                )
                            ) {
                                ToggleTakeAwayButtonContent(waiterViewModel)
                            }

                            // Grey while a send is running. sendOrder itself ignores taps until
                            // isSendingOrder drops back to false.
                            Button(
                                onClick = {
                                    sendOrder(
                                        context, configurationViewModel, waiterViewModel, tableid,
                                        ordenId, isSendingOrder, selectedSalesman, messageState,
                                        reference, isToCarry, onBack, scope, errorDialogMessage, showErrorDialog
                                    )
                                },
                                modifier = Modifier.padding(end = 8.dp),
                                shape = RoundedCornerShape(10.dp),
                                colors = ButtonDefaults.buttonColors(
                                    containerColor = if (!isSendingOrder.value) Color(0xFF0066C4) else Color(0xFF6B6B6B)
                                )
                            ) {
                                SendOrderButtonContent(waiterViewModel)
                            }
                        }
                    }
                }

                // The actions below work on an order that already exists, so they need its id.
                // Because of this check, ordenId is never null inside the three handlers when they
                // are called from these buttons.
                if(ordenId != null){
                    when {
                        // A null deleteMozo counts as false. The button only raises
                        // showDeleteOrderDialog, and the caller's dialog performs the deletion.
                        deleteMozo == true -> {
                            Button(
                                onClick = { showDeleteOrderDialog.value = true },
                                modifier = Modifier.padding(end = 8.dp),
                                shape = RoundedCornerShape(10.dp),
                                colors = ButtonDefaults.buttonColors(
                                    containerColor = Color(0xFFD32F2F)
                                )
                            ) {
                                DeleteOrderButtonContent()
                            }
                        }
                    }

                    when{
                        // Shown only when rePrinterCash is true. While the 2 s lock from a
                        // previous tap is active, the button turns grey.
                        rePrinterCash == true -> {
                            Button(
                                onClick = { reprintCash(
                                    context, ordenId, rePrinterOrdenCashViewModel, scope,
                                    isRePrintCashButtonEnabled, messageState
                                ) },
                                modifier = Modifier.padding(end = 8.dp),
                                shape = RoundedCornerShape(10.dp),
                                colors = ButtonDefaults.buttonColors(
                                    containerColor = if (isRePrintCashButtonEnabled.value) Color(0xFF00796B) else Color(0xFF6B6B6B)
                                )
                            ) {
                                ReprintCashButtonContent(isRePrintCashButtonEnabled, messageState)
                            }
                        }
                    }

                    // Unlike the cash reprint and pre-cuenta buttons, the order reprint button
                    // appears for every existing order, with no flag to hide it.
                    Button(
                        onClick = { reprintOrder(
                            context, ordenId, rePrinterOrdenViewModel, scope,
                            isRePrintButtonEnabled, messageState
                        ) },
                        modifier = Modifier.padding(end = 8.dp),
                        shape = RoundedCornerShape(10.dp),
                        colors = ButtonDefaults.buttonColors(
                            containerColor = if (isRePrintButtonEnabled.value) Color(0xFFFFC107) else Color(0xFF6B6B6B)
                        )
                    ) {
                        ReprintOrderButtonContent(isRePrintButtonEnabled, messageState)
                    }

                    when{
                        // Shown only when printPosWorker is true; null hides it.
                        printPosWorker == true -> {
                            Button(
                                onClick = { preCuenta(
                                    context, ordenId, preCuentaCashViewModel, scope,
                                    isPreCuentaButtonEnabled, messageState
                                ) },
                                modifier = Modifier.padding(end = 8.dp),
                                shape = RoundedCornerShape(10.dp),
                                colors = ButtonDefaults.buttonColors(
                                    containerColor = if (isPreCuentaButtonEnabled.value) Color(0xFF5B3C91) else Color(0xFF6B6B6B)
                                )
                            ) {
                                PreCuentaButtonContent(isPreCuentaButtonEnabled, messageState)
                            }
                        }
                    }
                }
            }
        }
    }

    // The flag is flipped first, so the view model receives the new value. For example, false
    // becomes true, and updateAllParaLlevarItem(true) is called.
    private fun toggleToCarry(
        waiterViewModel: WaiterViewModel,
        isToCarry: MutableState<Boolean>
    ) {
        isToCarry.value = !isToCarry.value
        waiterViewModel.updateAllParaLlevarItem(isToCarry.value)
        Log.d("OrderListItem", "To Carry cambiado a: ${isToCarry.value}")
    }

    // Returns without any message when a send is already running or no token is stored. It stops
    // with an error message when a salesman is required but none is chosen. Otherwise it converts
    // the form state and calls waiterViewModel.sendOrder. On both success and error, the reference
    // and take-away state are reset for the next order.
    private fun sendOrder(
        context: Context,
        configurationViewModel: ConfigurationViewModel,
        waiterViewModel: WaiterViewModel,
        tableid: String?,
        ordenId: Int?,
        isSendingOrder: State<Boolean>,
        selectedSalesman: MutableState<SalesmanT?>,
        messageState: MessageState,
        reference: MutableState<String>,
        isToCarry: MutableState<Boolean>,
        onBack: () -> Unit,
        scope: CoroutineScope,
        errorDialogMessage: MutableState<String>,
        showErrorDialog: MutableState<Boolean>
    ) {
        // Guards against double sends. A tap while isSendingOrder is true does nothing.
        if (!isSendingOrder.value) {
            val sharedPreferences = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
            val token = sharedPreferences.getString("token", null)
            // A null or empty token skips the send silently: no message and no dialog.
            if (!token.isNullOrEmpty()) {
                if (configurationViewModel.configurations.value?.seller_mozo == true && selectedSalesman.value == null) {
                    showMessage(messageState, "Debe seleccionar un mozo", MessageType.Error)
                    return
                }

                // An empty reference is sent as null, not as "". A table id that does not parse as
                // an integer (for example "A3") is sent as null, while "12" becomes 12. With no
                // salesman selected, mozoId is null.
                val ref = reference.value.takeIf { it.isNotEmpty() }
                val toCarry = isToCarry.value
                val tableId = tableid?.toIntOrNull()
                val salesman = selectedSalesman.value?.id?.toInt()

                // The call returns before the result arrives. The two callbacks below run later,
                // when the view model reports success or failure.
                waiterViewModel.sendOrder(
                    token = token,
                    reference = ref,
                    isToCarry = toCarry,
                    tableid = tableId,
                    ordenId = ordenId,
                    mozoId = salesman,
                    onSuccess = {
                        showMessage(messageState, "Orden enviada correctamente", MessageType.Success)
                        waiterViewModel.resetSendingState()
                        reference.value = ""
                        isToCarry.value = false
                        onBack()
                    },
                    onError = { errorMessage ->
                        errorDialogMessage.value = errorMessage
                        showErrorDialog.value = true
                        scope.launch {
                            // Runs in the caller's scope, so if that scope is cancelled first,
                            // this step never runs. The reference and take-away state are still
                            // cleared right away by the lines that follow, without waiting for
                            // this coroutine.
                            resetErrorDialogAndBack(showErrorDialog, errorDialogMessage, onBack)
                        }
                        reference.value = ""
                        isToCarry.value = false
                    }
                )
            }
        }
    }

    // Uses isRePrintCashButtonEnabled as a lock. The first tap sets it to false, so any further
    // taps are ignored until the launched coroutine sets it back to true 2 s later.
    private fun reprintCash(
        context: Context,
        ordenId: Int?,
        rePrinterOrdenCashViewModel: RePrinterOrdenCashViewModel,
        scope: CoroutineScope,
        isRePrintCashButtonEnabled: MutableState<Boolean>,
        messageState: MessageState
    ){
        if (isRePrintCashButtonEnabled.value) {
            // The lock is taken before the request is made, so the second tap of a quick double
            // tap already sees false and returns.
            isRePrintCashButtonEnabled.value = false

            val sharedPreferences = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
            // A missing token or host becomes "" instead of null. The request is still made with
            // the empty value, and the view model receives it.
            val token = sharedPreferences.getString("token", "") ?: ""
            val baseUrl = getSavedFqdn(context) ?: ""

            // ordenId is non-null whenever this runs from its button, so 42 becomes "42".
            val orderId = ordenId.toString()

            if (orderId.isNotEmpty()) {
                rePrinterOrdenCashViewModel.recordsRePrinterOrdenCash(
                    token = token,
                    fqdn = baseUrl,
                    orderId = orderId,
                    rePrinter = true
                )
                // The success message only confirms the request was handed to the view model. It
                // is shown before any answer from the printer or server.
                showMessage(messageState, "Reimpresión solicitada", MessageType.Success)
            } else {
                showMessage(messageState, "Error: No se encontró ID de orden", MessageType.Error)
            }

            // If the scope is cancelled within the 2 s, the button stays disabled until the caller
            // resets isRePrintCashButtonEnabled.
            scope.launch {
                hideReprintCashMessage(isRePrintCashButtonEnabled)
            }
        }
    }

    // Mirrors reprintCash, but uses its own lock, isRePrintButtonEnabled. That lets the cash
    // reprint and order reprint run independently, and the call goes to recordsRePrinterOrden.
    private fun reprintOrder(
        context: Context,
        ordenId: Int?,
        rePrinterOrdenViewModel: RePrinterOrdenViewModel,
        scope: CoroutineScope,
        isRePrintButtonEnabled: MutableState<Boolean>,
        messageState: MessageState
    ) {
        if (isRePrintButtonEnabled.value) {
            isRePrintButtonEnabled.value = false

            val sharedPreferences = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
            // A missing token or host is passed on as "", just as in reprintCash.
            val token = sharedPreferences.getString("token", "") ?: ""
            val baseUrl = getSavedFqdn(context) ?: ""

            val orderId = ordenId.toString()

            if (orderId.isNotEmpty()) {
                rePrinterOrdenViewModel.recordsRePrinterOrden(
                    token = token,
                    fqdn = baseUrl,
                    ordenId = orderId,
                    rePrinter = true
                )
                showMessage(messageState, "Reimpresión solicitada", MessageType.Success)
            } else {
                showMessage(messageState, "Error: No se encontró ID de orden", MessageType.Error)
            }

            scope.launch {
                hideReprintMessage(isRePrintButtonEnabled)
            }
        }
    }

    // This follows the same latch pattern as the reprint actions, using isPreCuentaButtonEnabled.
    // It differs only in calling recordsPreCuentaCash with preCuenta = true.
    private fun preCuenta(
        context: Context,
        ordenId: Int?,
        preCuentaCashViewModel: PreCuentaCashViewModel,
        scope: CoroutineScope,
        isPreCuentaButtonEnabled: MutableState<Boolean>,
        messageState: MessageState
    ) {
        if (isPreCuentaButtonEnabled.value) {
            isPreCuentaButtonEnabled.value = false

            val sharedPreferences = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
            val token = sharedPreferences.getString("token", "") ?: ""
            val baseUrl = getSavedFqdn(context) ?: ""

            val orderId = ordenId.toString()

            if (orderId.isNotEmpty()) {
                preCuentaCashViewModel.recordsPreCuentaCash(
                    token = token,
                    fqdn = baseUrl,
                    orderId = orderId,
                    preCuenta = true
                )
                // Like the reprint actions, this message confirms only that the request was handed
                // over, not that it succeeded.
                showMessage(messageState, "Pre-cuenta solicitada", MessageType.Success)
            } else {
                showMessage(messageState, "Error: No se encontró ID de orden", MessageType.Error)
            }

            scope.launch {
                hidePreCuentaMessage(isPreCuentaButtonEnabled)
            }
        }
    }
}

// Each action button re-enables itself 2 s after a tap, like the mobile layout's buttons.
private suspend fun hideReprintCashMessage(enabled: MutableState<Boolean>) { delay(2000); enabled.value = true }
/**
 * Re-enables the order reprint button. A tap during the 2 s delay does not restart the timer,
 * because the handler returns early while the flag is false.
 */
private suspend fun hideReprintMessage(enabled: MutableState<Boolean>) { delay(2000); enabled.value = true }
/**
 * Re-enables the pre-cuenta button after the same 2 s delay.
 */
private suspend fun hidePreCuentaMessage(enabled: MutableState<Boolean>) { delay(2000); enabled.value = true }

/** Placeholder of the reference field, drawn over the field while it is empty. */
@Composable
private fun ReferenceDecoration(reference: MutableState<String>, innerTextField: @Composable () -> Unit) {
    // The editable text and the placeholder share the top-start corner, so the grey label sits
    // exactly where typing begins. It is drawn after the text, on top, and only while reference is
    // empty.
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        innerTextField()
        if (reference.value.isEmpty()) Text("Referencia", color = Color.Gray, fontSize = 14.sp, fontStyle = FontStyle.Italic)
    }
}

// Labels of the action buttons, with the icons of the waiter's composable singletons.
@Composable
private fun RowScope.SendOrderButtonDeliveryContent(waiterViewModel: WaiterViewModel) {
    // Icon, a 6 dp gap, then a label that reads waiterViewModel.isSendingOrder, so it shows
    // "Enviando..." while a delivery send runs.
    ComposableSingletonsTabletLandscapeWaiter1()
    Spacer(modifier = Modifier.width(6.dp))
    Text(if (waiterViewModel.isSendingOrder.value) "Enviando..." else "Entrega")
}

@Composable
private fun RowScope.ToggleTakeAwayButtonContent(waiterViewModel: WaiterViewModel) {
    // A fixed label. The button's green or grey colour is the only sign of the current take-away
    // state.
    Text("Para llevar")
}

@Composable
private fun RowScope.SendOrderButtonContent(waiterViewModel: WaiterViewModel) {
    // Same layout as the delivery label, but reads "Enviar" when idle.
    ComposableSingletonsTabletLandscapeWaiter1()
    Spacer(modifier = Modifier.width(6.dp))
    Text(if (waiterViewModel.isSendingOrder.value) "Enviando..." else "Enviar")
}

@Composable
private fun RowScope.DeleteOrderButtonContent() {
    // The delete button's label is fixed, with no sending or disabled state.
    ComposableSingletonsTabletLandscapeWaiter10()
    Spacer(modifier = Modifier.width(6.dp))
    Text("Eliminar")
}

@Composable
private fun RowScope.ReprintCashButtonContent(enabled: MutableState<Boolean>, messageState: MessageState) {
    // The cash reprint label stays the same while the button is locked. Only the container colour
    // changes.
    ComposableSingletonsTabletLandscapeWaiter11()
    Spacer(modifier = Modifier.width(6.dp))
    Text("Reimprimir cuenta")
}

@Composable
private fun RowScope.ReprintOrderButtonContent(enabled: MutableState<Boolean>, messageState: MessageState) {
    // The order reprint label is fixed, and the lock is shown only by the grey colour.
    ComposableSingletonsMobileWaiter8()
    Spacer(modifier = Modifier.width(6.dp))
    Text("Reimprimir")
}

@Composable
private fun RowScope.PreCuentaButtonContent(enabled: MutableState<Boolean>, messageState: MessageState) {
    // The pre-cuenta label is fixed, and only the purple or grey colour shows whether a tap will
    // be accepted.
    ComposableSingletonsMobileWaiter9()
    Spacer(modifier = Modifier.width(6.dp))
    Text("Pre-cuenta")
}
