/*
 * Renders the waiter's order panel: an optional salesman picker, a length-limited reference field
 * and a horizontally scrolling row of action buttons. Every value it shows or changes lives in
 * MutableState or State holders passed in by the caller, so taps here update the caller's screen
 * state and cause recomposition. The Send button reads the saved token, checks that a salesman is
 * chosen when the configuration requires one, and then hands the reference, take-away flag, table
 * id, order id and salesman id to the waiter view model. Its success and error callbacks clear the
 * form and leave through onBack. For an existing order, the delete, reprint and pre-account
 * buttons each send a request and then lock themselves for 2000 ms through the shared coroutine
 * scope.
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
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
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
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.Icon
import androidx.compose.material3.Button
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
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * The class keeps no state of its own. Each flag, text value and dialog switch belongs to the
 * caller, and a write here is visible wherever the caller reads it. The three nullable Booleans
 * (deleteMozo, rePrinterCash, printPosWorker) show their buttons only when they are exactly true,
 * so null behaves like false.
 */
private class MobileWaiterColumnContent(
    private val configurationViewModel: ConfigurationViewModel,
    private val salesmanDropdownExpanded: MutableState<Boolean>,
    private val selectedSalesman: MutableState<SalesmanT?>,
    private val salesmanList:State<List<SalesmanT>>,
    private val reference: MutableState<String>,
    private val characterLimit:Int,
    private val localOrdenWaiter: List<LocalOrdenFood>,
    private val waiterViewModel: WaiterViewModel,
    private val tabledelivery:String,
    private val isSendingOrder:State<Boolean>,
    private val context: Context,
    private val messageState: MessageState,
    private val tableid:String?,
    private val ordenId: Int?,
    private val onBack: () -> Unit,
    private val scope: CoroutineScope,
    private val deleteMozo:Boolean?,
    private val rePrinterCash: Boolean?,
    private val rePrinterOrdenCashViewModel: RePrinterOrdenCashViewModel,
    private val rePrinterOrdenViewModel: RePrinterOrdenViewModel,
    private val printPosWorker: Boolean?,
    private val preCuentaCashViewModel: PreCuentaCashViewModel,
    private val isToCarry :MutableState<Boolean>,
    private val showFormDeliveryDialog: MutableState<Boolean>,
    private val errorDialogMessage: MutableState<String>,
    private val showErrorDialog: MutableState<Boolean>,
    private val showDeleteOrderDialog: MutableState<Boolean>,
    private val isRePrintCashButtonEnabled: MutableState<Boolean>,
    private val isRePrintButtonEnabled: MutableState<Boolean>,
    private val isPreCuentaButtonEnabled: MutableState<Boolean>

) {
    // Reads every State value during composition, so a change to any of them, such as the selected
    // salesman, the sending flag or a button-enabled flag, redraws the affected buttons and texts.
    @Composable
    operator fun invoke(
        columnScope: ColumnScope
    ) {
        Column(
            modifier = Modifier.padding(horizontal = 8.dp, vertical = 2.dp)
        ) {
            // Selector de Vendedor (Mozo) - Solo si seller_mozo es true
            configurationViewModel.configurations.value?.let { config ->
                if (config.seller_mozo) {
                    // This block is skipped entirely while configurations is still null or
                    // seller_mozo is false, so no salesman can be picked until the configuration
                    // has loaded with that flag on.
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(bottom = 8.dp),
                        contentAlignment = Alignment.TopStart
                    ) {
                        // A tap anywhere on this bordered box opens the menu by setting the shared
                        // expanded flag. The DropdownMenu is declared inside the same box, so it
                        // is positioned relative to this box.
                        Box(
                            modifier = Modifier
                                .fillMaxWidth()
                                .background(Color.White, shape = RoundedCornerShape(8.dp))
                                .border(
                                    1.dp, Color.LightGray, shape = RoundedCornerShape(8.dp)
                                )
                                .clickable { salesmanDropdownExpanded.value = true }
                                .height(36.dp),
                            contentAlignment = Alignment.TopStart
                        ) {
                            Row(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(horizontal = 12.dp, vertical = 8.dp),
                                horizontalArrangement = Arrangement.SpaceBetween,
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                // Shows the chosen salesman's name in normal style, or the
                                // placeholder in italic while nothing is selected. Both the color
                                // and the style key off the same null check.
                                Text(
                                    text = selectedSalesman.value?.name ?: "Seleccionar vendedor",
                                    color = if (selectedSalesman.value != null) Color.Black else Color.Gray,
                                    fontSize = 14.sp,
                                    fontStyle = if (selectedSalesman.value != null) FontStyle.Normal else FontStyle.Italic
                                )

                                Icon(
                                    Icons.Default.ArrowDropDown,
                                    contentDescription = "Desplegar vendedores",
                                    tint = Color.Gray
                                )
                            }

                            // Menú desplegable de vendedores
                            DropdownMenu(
                                expanded = salesmanDropdownExpanded.value,
                                onDismissRequest = { salesmanDropdownExpanded.value = false },
                                modifier = Modifier
                                    .fillMaxWidth(0.9f)
                                    .background(Color.White, RoundedCornerShape(8.dp))
                            ) {
                                // Receives the same expanded and selected holders this box reads,
                                // so any selection or closing done inside the items is reflected
                                // here on the next recomposition.
                                SalesmanDropdownItems(
                                    salesmanList = salesmanList,
                                    selectedSalesman =selectedSalesman,
                                    expanded = salesmanDropdownExpanded
                                )
                            }
                        }
                    }
                }
            }
            // Campo de entrada con altura fija
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(36.dp)
                    .background(Color.White, shape = RoundedCornerShape(8.dp))
                    .border(1.dp, Color.LightGray, shape = RoundedCornerShape(8.dp))
                    .padding(horizontal = 12.dp, vertical = 8.dp),
                contentAlignment = Alignment.TopStart
            ) {
                // The field shows reference.value directly and only changes it through
                // onValueChange, so the length check below decides what text can ever appear.
                BasicTextField(
                    value = reference.value,
                    onValueChange ={ it ->
                        // Verificar que el texto no exceda el límite de caracteres
                        if (it.length <= characterLimit) {
                            // An edit longer than the limit is rejected as a whole, not cut down.
                            // With characterLimit 20, pasting 25 characters into an empty field
                            // leaves it empty, and typing a 21st character is ignored.
                            reference.value = it
                        }
                    },
                    modifier = Modifier.fillMaxSize(),
                    textStyle = TextStyle(color = Color.Black, fontSize = 14.sp),
                    singleLine = true,
                    decorationBox = { innerTextField ->
                        // Texto de ayuda mientras el campo está vacío
                        if (reference.value.isEmpty()) {
                            // The hint is drawn before innerTextField inside the same decoration
                            // box, so the cursor sits over it. It disappears as soon as
                            // reference.value has any character.
                            Text(
                                text = "Referencia",
                                color = Color.Gray,
                                fontSize = 14.sp
                            )
                        }
                        innerTextField()
                    }
                )
            }

            Spacer(modifier = Modifier.height(8.dp))

            // Fila de botones
            Column(
                modifier = Modifier.fillMaxWidth(),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Horizontal scrolling keeps buttons past the screen width reachable, because the
                // number of buttons varies with the order state and the flags.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .horizontalScroll(rememberScrollState()),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The take-away toggle and the Send or Delivery button appear only when the
                    // local order has items. The existing-order buttons further down depend only
                    // on ordenId, so they can show even with an empty list.
                    if (localOrdenWaiter.isNotEmpty()) {
                        // The flag is read once here to pick the button color. The click handler
                        // reads isToCarry again, so it always works on the current value rather
                        // than this snapshot.
                        val isToCarryState = isToCarry.value
                        // The flag is flipped first and the new value is then pushed to every
                        // item. For example, false becomes true and updateAllParaLlevarItem(true)
                        // runs, so the items and the button color stay in agreement.
                        Button(
                            onClick = {
                                isToCarry.value = !isToCarry.value
                                waiterViewModel.updateAllParaLlevarItem(isToCarry.value)
                                Log.d(
                                    "OrderListItem",
                                    "To Carry cambiado a: ${isToCarry.value}"
                                )
                            },
                            modifier = Modifier.padding(end = 8.dp),
                            shape = RoundedCornerShape(10.dp),
                            colors = ButtonDefaults.buttonColors(
                                containerColor = if (isToCarryState) Color(0xFF28A745) else Color(
                                    0xFF6B6B6B
                                )
                            )
                        ) {
                            Text("Para llevar")
                        }
                        // The comparison is against the exact string "1". Any other value,
                        // including an empty string, shows the regular Send button instead of
                        // Delivery.
                        if(tabledelivery=="1") {
                            // The Delivery click only sets showFormDeliveryDialog; it sends
                            // nothing itself. Its color follows isSendingOrder the same way the
                            // Send button's does.
                            Button(
                                onClick = { showFormDeliveryDialog.value = true },
                                modifier = Modifier.padding(end = 8.dp),
                                shape = RoundedCornerShape(10.dp),
                                colors = ButtonDefaults.buttonColors(
                                    containerColor = if (!isSendingOrder.value) Color(0xFF0066C4) else Color(
                                        0xFF6B6B6B
                                    )
                                )
                            ) {
                                Text(text = "Delivery")
                            }
                        } else {
                            // Taps while isSendingOrder is true are ignored, so a second send
                            // cannot start while one is in progress. The same flag switches the
                            // button color.
                            Button(
                                onClick = {
                                    if (!isSendingOrder.value) {
                                        // Obtener el token desde SharedPreferences
                                        val sharedPreferences =
                                            context.getSharedPreferences(
                                                "app_prefs",
                                                Context.MODE_PRIVATE
                                            )
                                        // The value read under "token" goes to sendOrder, while
                                        // the reprint buttons read the same key with a ""
                                        // default instead of null.
                                        val token =
                                            sharedPreferences.getString("token", null)

                                        // A missing or empty token ends the click silently: no
                                        // message is shown and no state changes.
                                        if (!token.isNullOrEmpty()) {
                                            // Verificar si la configuración tiene seller_mozo=true y exigir selección de mozo
                                            val config = configurationViewModel.configurations.value
                                            // A salesman is required only when the configuration
                                            // is loaded and seller_mozo is true. With a null
                                            // configuration the order is sent with no salesman
                                            // check.
                                            if (config != null && config.seller_mozo) {
                                                if (selectedSalesman.value == null) {
                                                    // The user sees this error and the form is kept as
                                                    // it is, so picking a salesman and tapping Send
                                                    // again retries with the same reference and
                                                    // take-away flag.
                                                    showMessage(
                                                        state = messageState,
                                                        message = "Debe seleccionar un mozo",
                                                        type = MessageType.Error
                                                    )
                                                    // Returns from the onClick lambda, so nothing after
                                                    // this point runs and no order is sent.
                                                    return@Button
                                                }
                                            }
                                            // An empty reference is sent as null rather than as an
                                            // empty string.
                                            val referenceToSend =
                                                if (reference.value.isNotEmpty()) reference.value else null
                                            // The take-away flag is copied here, so the order
                                            // carries the value it had at the moment of the tap.
                                            val isTo = isToCarry.value

                                            // The table id text is parsed leniently: "12" becomes
                                            // 12, while null or a non-numeric value such as "A3"
                                            // becomes null, and the order is still sent.
                                            val ordenIda = tableid?.toIntOrNull()
                                            // Is null when no salesman is selected, which can only
                                            // reach sendOrder when the seller_mozo check above did
                                            // not apply.
                                            val personalId =
                                                selectedSalesman.value?.id?.toInt()
                                            // Enviar la orden
                                            waiterViewModel.sendOrder(
                                                token = token,
                                                reference = referenceToSend,
                                                isToCarry = isTo,
                                                tableid = ordenIda,
                                                ordenId = ordenId,
                                                mozoId = personalId,
                                                onSuccess = {
                                                    showMessage(
                                                        messageState,
                                                        "Orden enviada correctamente",
                                                        MessageType.Success
                                                    )
                                                    waiterViewModel.resetSendingState()
                                                    reference.value = ""
                                                    isToCarry.value = false
                                                    onBack()
                                                },
                                                onError = { errorMessage ->
                                                    errorDialogMessage.value = errorMessage
                                                    showErrorDialog.value = true
                                                    scope.launch {
                                                        // The error dialog stays up for 2000 ms, then is
                                                        // hidden and emptied, and onBack runs. The reference
                                                        // and take-away resets below run right after the
                                                        // launch, without waiting for this delay.
                                                        delay(2000)
                                                        showErrorDialog.value = false
                                                        errorDialogMessage.value = ""
                                                        onBack()
                                                    }
                                                    reference.value = ""
                                                    isToCarry.value = false
                                                }
                                            )
                                        }
                                    }
                                },
                                modifier = Modifier.padding(end = 8.dp),
                                shape = RoundedCornerShape(10.dp),
                                colors = ButtonDefaults.buttonColors(
                                    containerColor = if (!isSendingOrder.value) Color(0xFF0066C4) else Color(
                                        0xFF6B6B6B
                                    )
                                )
                            ) {
                                Text(
                                    text = "Enviar"
                                )
                            }
                        }
                    }

                    // Botones para una orden existente
                    if (ordenId != null) {
                        // Only opens the confirmation dialog. The deletion itself is left to
                        // whoever reads showDeleteOrderDialog.
                        if (deleteMozo == true) {
                            Button(
                                onClick = { showDeleteOrderDialog.value = true },
                                modifier = Modifier.padding(end = 8.dp),
                                shape = RoundedCornerShape(10.dp),
                                colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFD32F2F))
                            ) {
                                Text("Eliminar")
                            }
                        }
                        // Botón de Reimprimir cuenta
                        if (rePrinterCash == true) {
                            // Each of the three request buttons keeps its own enabled flag, so
                            // locking one leaves the others usable.
                            Button(
                                onClick = {
                                    if (isRePrintCashButtonEnabled.value) {
                                        // Deshabilitar botón
                                        isRePrintCashButtonEnabled.value =false
                                        // The preferences file "app_prefs" is opened on every tap,
                                        // so the value used is whatever is stored at that moment.
                                        val sharedPref = context.getSharedPreferences(
                                            "app_prefs",
                                            Context.MODE_PRIVATE
                                        )
                                        // Both reads fall back to an empty string, so the request
                                        // is made even when nothing is stored under either key.
                                        val fqdn = sharedPref.getString("token", "") ?: ""
                                        val printerFqdn = getSavedFqdn(context) ?: ""

                                        // Validar que tenemos el ID de la orden
                                        val orderIdToUse = ordenId.toString()
                                        // This code runs only inside the ordenId != null branch,
                                        // so the id is converted directly. For example, 57 becomes
                                        // "57".
                                        if (orderIdToUse.isNotEmpty()) {
                                            rePrinterOrdenCashViewModel.recordsRePrinterOrdenCash(
                                                fqdn,
                                                printerFqdn,
                                                orderIdToUse,
                                                true // reimprimirCuenta = true
                                            )
                                            // The success message appears right after the request
                                            // call returns. It reports that the request was made,
                                            // not its result.
                                            showMessage(
                                                state = messageState,
                                                message = "Reimpresión solicitada",
                                                type = MessageType.Success
                                            )
                                        } else {
                                            showMessage(
                                                state = messageState,
                                                message = "Error: No se encontró ID de orden",
                                                type = MessageType.Error
                                            )
                                        }
                                        // Volver a habilitar el botón tras una pausa
                                        scope.launch {
                                            // The button unlocks 2000 ms after the tap whatever
                                            // the outcome. Taps during that window are ignored by
                                            // the enabled check, and the button shows its disabled
                                            // color.
                                            delay(2000)
                                            isRePrintCashButtonEnabled.value = true
                                        }
                                    }
                                },
                                modifier = Modifier.padding(end = 8.dp),
                                shape = RoundedCornerShape(10.dp),
                                colors = ButtonDefaults.buttonColors(
                                    containerColor = if (isRePrintCashButtonEnabled.value) Color(0xFF00796B) else Color(
                                        0xFF6B6B6B
                                    )
                                )
                            ) {
                                Text("Reimprimir cuenta")
                            }
                        }
                        // The plain reprint button appears for every existing order, with no
                        // configuration flag. Otherwise it follows the same lock, request and
                        // unlock steps as the account reprint, but uses rePrinterOrdenViewModel.
                        Button(
                            onClick = {
                                if (isRePrintButtonEnabled.value) {
                                    // Deshabilitar botón
                                    isRePrintButtonEnabled.value = false
                                    val sharedPref = context.getSharedPreferences(
                                        "app_prefs",
                                        Context.MODE_PRIVATE
                                    )
                                    // Reads the same "token" key and printer FQDN as the account
                                    // reprint, with the same empty-string fallbacks.
                                    val fqdn = sharedPref.getString("token", "") ?: ""
                                    val printerFqdn = getSavedFqdn(context) ?: ""

                                    // Validar que tenemos el ID de la orden
                                    val orderIdToUse = ordenId.toString()
                                    if (orderIdToUse.isNotEmpty()) {
                                        rePrinterOrdenViewModel.recordsRePrinterOrden(
                                            fqdn,
                                            printerFqdn,
                                            orderIdToUse,
                                            true // reimprimirCuenta = true
                                        )
                                        // As with the account reprint, this message confirms only
                                        // that the request was made.
                                        showMessage(
                                            state = messageState,
                                            message = "Reimpresión solicitada",
                                            type = MessageType.Success
                                        )
                                    } else {
                                        showMessage(
                                            state = messageState,
                                            message = "Error: No se encontró ID de orden",
                                            type = MessageType.Error
                                        )
                                    }
                                    // Volver a habilitar el botón tras una pausa
                                    scope.launch {
                                        // The 2000 ms lock is counted from the tap, not from the
                                        // end of the request.
                                        delay(2000)
                                        isRePrintButtonEnabled.value = true
                                    }
                                }
                            },
                            modifier = Modifier
                                .padding(end = 8.dp),
                            shape = RoundedCornerShape(10.dp),
                            colors = ButtonDefaults.buttonColors(
                                containerColor = if (isRePrintButtonEnabled.value) Color(0xFFFFC107) else Color(
                                    0xFF6B6B6B
                                )
                            )
                        ) { Text("Reimprimir") }
                        // Shown only when printPosWorker is exactly true. It follows the same
                        // disable, request and re-enable steps as the reprint buttons, with
                        // preCuentaCashViewModel.
                        if (printPosWorker == true) {
                            Button(
                                onClick = {
                                    if (isPreCuentaButtonEnabled.value) {
                                        // Deshabilitar botón
                                        isPreCuentaButtonEnabled.value =false

                                        // Obtener valores necesarios
                                        val sharedPref = context.getSharedPreferences(
                                            "app_prefs",
                                            Context.MODE_PRIVATE
                                        )
                                        // Uses the same stored "token" value and saved printer
                                        // FQDN as the reprint buttons, so all three requests go
                                        // out with the same two values.
                                        val fqdn = sharedPref.getString("token", "") ?: ""
                                        val printerFqdn = getSavedFqdn(context) ?: ""

                                        // Usar el ID de la orden
                                        val orderIdToUse =
                                            ordenId.toString()
                                        if (orderIdToUse.isNotEmpty()) {
                                            // The trailing flag requests a reprint of the account.
                                            preCuentaCashViewModel.recordsPreCuentaCash(
                                                fqdn,
                                                printerFqdn,
                                                orderIdToUse,
                                                true // reimprimirCuenta
                                            )

                                            // Confirms only that the pre-account request was made;
                                            // its outcome is not awaited.
                                            showMessage(
                                                state = messageState,
                                                message = "Pre-cuenta solicitada",
                                                type = MessageType.Success
                                            )
                                        } else {
                                            showMessage(
                                                state = messageState,
                                                message = "Error: No se encontró ID de orden",
                                                type = MessageType.Error
                                            )
                                        }
                                        // Volver a habilitar el botón tras una pausa
                                        scope.launch {
                                            // Re-enables the pre-account button after 2000 ms,
                                            // even if the request is still in progress.
                                            delay(2000)
                                            isPreCuentaButtonEnabled.value = true
                                        }
                                    }
                                },
                                modifier = Modifier.padding(end = 8.dp),
                                shape = RoundedCornerShape(10.dp),
                                colors = ButtonDefaults.buttonColors(
                                    containerColor = if (isPreCuentaButtonEnabled.value) Color(0xFF5B3C91) else Color(
                                        0xFF6B6B6B
                                    )
                                )
                            ) {
                                Text("Pre-cuenta")
                            }
                        }
                    }
                }
            }
        }
    }
}
