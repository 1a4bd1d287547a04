/*
 * Draws the waiter order panel for portrait tablets as the body of a column: an optional seller
 * picker, a length-capped reference field, and a horizontally scrolling row of action buttons. The
 * class remembers no state of its own. It reads and writes MutableState holders passed in at
 * construction, and it raises dialogs only by setting flags such as showFormDeliveryDialog,
 * showDeleteOrderDialog and showErrorDialog, which nothing in this class reads. Sending goes
 * through WaiterViewModel.sendOrder with a token read from shared preferences. The reprint and
 * pre-account buttons each call their own view model, then lock themselves for five seconds
 * through the shared coroutine scope.
 */
package com.talsadex.talsadex_food.ui.waiter.order.teamSizeWaiter

import android.content.Context
import android.util.Log
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.talsadex.talsadex_food.util.getSavedFqdn
import com.talsadex.talsadex_food.models.api.LocalOrdenFood
import com.talsadex.talsadex_food.models.api.OrdenT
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
 * A composable lambda type that carries the screen's shared state as constructor fields, so it can
 * be passed wherever a ColumnScope content block is expected. Every MutableState field is written
 * here and may also be read or written by whoever built the instance, so changes show up on both
 * sides.
 */
private class TabletPortraitWaiterColumnContent(
        private val configurationViewModel: ConfigurationViewModel,
        private val salesmanDropdownExpanded: MutableState<Boolean>,
        private val selectedSalesman: MutableState<SalesmanT?>,
        private val salesmanList: State<List<SalesmanT>>,
        private val reference: MutableState<String>,
        private val characterLimit: Int,
        private val localOrdenWaiter: List<LocalOrdenFood>,
        private val tabledelivery: String,
        private val waiterViewModel: WaiterViewModel,
        private val isSendingOrder: State<Boolean>,
        private val context: Context,
        private val messageState: MessageState,
        private val tableid: String?,
        private val ordenId: Int?,
        private val onBack: () -> Unit,
        private val scope: CoroutineScope,
        private val deleteMozo: Boolean?,
        private val rePrinterCash: Boolean?,
        private val ordenesT: List<OrdenT>?,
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
) : @Composable() (ColumnScope) -> Unit {
  @Composable
  override fun invoke(p1: ColumnScope,) {
    androidx.compose.foundation.layout.Column(modifier = androidx.compose.ui.Modifier.padding(8.0.dp, 2.0.dp, 8.0.dp, 2.0.dp), verticalArrangement = androidx.compose.foundation.layout.Arrangement.Top, horizontalAlignment = androidx.compose.ui.Alignment.Start,) {
      // A null configuration or a null seller_mozo both fall to false, so the seller picker is
      // hidden until the configuration says otherwise.
      if(configurationViewModel.configurations.value?.seller_mozo ?: false) androidx.compose.foundation.layout.Box(modifier = androidx.compose.ui.Modifier.fillMaxWidth().padding(0.0.dp, 0.0.dp, 0.0.dp, 8.0.dp), contentAlignment = androidx.compose.ui.Alignment.TopStart,) {
        // The whole rounded box is the click target, and a click only opens the menu; closing
        // happens through dismissal or a pick in the DropdownMenu below.
        androidx.compose.foundation.layout.Box(modifier = androidx.compose.ui.Modifier.fillMaxWidth().background(androidx.compose.ui.graphics.Color.White, androidx.compose.foundation.shape.RoundedCornerShape(8.0.dp)).border(1.0.dp, androidx.compose.ui.graphics.Color.LightGray, androidx.compose.foundation.shape.RoundedCornerShape(8.0.dp)).clickable(onClick = {
             salesmanDropdownExpanded.value = true
            }).height(36.0.dp), contentAlignment = androidx.compose.ui.Alignment.TopStart,) {
          androidx.compose.foundation.layout.Row(modifier = androidx.compose.ui.Modifier.fillMaxWidth().padding(12.0.dp, 8.0.dp, 12.0.dp, 8.0.dp), verticalAlignment = androidx.compose.ui.Alignment.CenterVertically, horizontalArrangement = androidx.compose.foundation.layout.Arrangement.SpaceBetween,) {
            // With no seller chosen, the text shows a gray italic prompt instead of a name; once
            // one is picked it switches to black, upright text.
            androidx.compose.material3.Text(text = selectedSalesman.value?.name ?: "Seleccionar vendedor", color = if (selectedSalesman.value != null) androidx.compose.ui.graphics.Color.Black else androidx.compose.ui.graphics.Color.Gray, fontSize = 14.sp, fontStyle = if (selectedSalesman.value == null) androidx.compose.ui.text.font.FontStyle.Italic else androidx.compose.ui.text.font.FontStyle.Normal,)
            androidx.compose.material3.Icon(imageVector = androidx.compose.material.icons.Icons.Default.ArrowDropDown, contentDescription = "Desplegar vendedores", tint = androidx.compose.ui.graphics.Color.Gray,)
          }
          // The menu sits inside the clickable box and is 51% of the available width, so it does
          // not span the full row.
          androidx.compose.material3.DropdownMenu(expanded = salesmanDropdownExpanded.value, onDismissRequest = {
               salesmanDropdownExpanded.value = false
              }, modifier = androidx.compose.ui.Modifier.fillMaxWidth(0.51f).background(androidx.compose.ui.graphics.Color.White, androidx.compose.foundation.shape.RoundedCornerShape(8.0.dp)),) {
            // One item per salesman in the current list; an empty list gives an empty menu. A null
            // name renders as blank text, and picking an item stores that salesman and closes the
            // menu in the same click.
            salesmanList.value.forEach(){ salesman ->
              androidx.compose.material3.DropdownMenuItem(text = {
                   androidx.compose.material3.Text(salesman.name ?: "")
                  }, onClick = {
                   selectedSalesman.value = salesman
                   salesmanDropdownExpanded.value = false
                  },)
            }
          }
        }
      }
      androidx.compose.foundation.layout.Box(modifier = androidx.compose.ui.Modifier.fillMaxWidth().height(36.0.dp).background(androidx.compose.ui.graphics.Color.White, androidx.compose.foundation.shape.RoundedCornerShape(8.0.dp)).border(1.0.dp, androidx.compose.ui.graphics.Color.LightGray, androidx.compose.foundation.shape.RoundedCornerShape(8.0.dp)).padding(12.0.dp, 8.0.dp, 12.0.dp, 8.0.dp), contentAlignment = androidx.compose.ui.Alignment.TopStart,) {
        // Edits that would exceed characterLimit are rejected as a whole rather than trimmed. For
        // example, with a limit of 30, pasting text that brings the field to 31 characters leaves
        // the old value unchanged.
        androidx.compose.foundation.text.BasicTextField(value = reference.value, onValueChange = {
             if(it.length <= characterLimit) reference.value = it
            }, modifier = androidx.compose.ui.Modifier.fillMaxSize(), textStyle = androidx.compose.ui.text.TextStyle(color = androidx.compose.ui.graphics.Color.Black, fontSize = 14.sp), singleLine = true, decorationBox = { innerTextField ->
            androidx.compose.foundation.layout.Box(modifier = androidx.compose.ui.Modifier.fillMaxSize(), contentAlignment = androidx.compose.ui.Alignment.TopStart,) {
              innerTextField()
              // The placeholder is drawn on top of the inner field only while the reference is
              // empty, so it vanishes with the first typed character.
              if(reference.value.isEmpty()) androidx.compose.material3.Text("Referencia", color = androidx.compose.ui.graphics.Color.Gray, fontSize = 14.sp, fontStyle = androidx.compose.ui.text.font.FontStyle.Italic,)
            }
          },)
      }
      androidx.compose.foundation.layout.Spacer(modifier = androidx.compose.ui.Modifier.height(8.0.dp))
      androidx.compose.foundation.layout.Column(modifier = androidx.compose.ui.Modifier.fillMaxWidth(), verticalArrangement = androidx.compose.foundation.layout.Arrangement.Top, horizontalAlignment = androidx.compose.ui.Alignment.CenterHorizontally,) {
        // The buttons sit in a horizontal scroll, so any number of visible buttons stays reachable
        // on a narrow portrait screen.
        androidx.compose.foundation.layout.Row(modifier = androidx.compose.ui.Modifier.fillMaxWidth().horizontalScroll(androidx.compose.foundation.rememberScrollState()), horizontalArrangement = androidx.compose.foundation.layout.Arrangement.Start, verticalAlignment = androidx.compose.ui.Alignment.CenterVertically,) {
          // The delivery or send controls appear only when the local order has at least one item;
          // the order-level buttons further down depend only on ordenId.
          if(localOrdenWaiter.isNotEmpty()) {
            // The mode is compared as the string "1"; any other value, including an empty string,
            // shows the to-carry and send buttons instead.
            if(tabledelivery == "1") {
              // This button only raises the delivery form flag. Its color follows isSendingOrder,
              // but its click does not check it.
              androidx.compose.material3.Button(onClick = {
                   showFormDeliveryDialog.value = true
                  }, modifier = androidx.compose.ui.Modifier.padding(0.0.dp, 0.0.dp, 8.0.dp, 0.0.dp), shape = androidx.compose.foundation.shape.RoundedCornerShape(10.0.dp), colors = androidx.compose.material3.ButtonDefaults.buttonColors(containerColor = if (!isSendingOrder.value) Color(0xFF0066C4) else Color(0xFF6B6B6B)),) {
                androidx.compose.material3.Text("Entrega")
              }
            } else {
              androidx.compose.material3.Button(onClick = {
                   isToCarry.value = !isToCarry.value
                   waiterViewModel.updateAllParaLlevarItem(isToCarry.value)
                   Log.d("OrderListItem", "To Carry cambiado a: ${isToCarry.value}")
                  }, modifier = androidx.compose.ui.Modifier.padding(0.0.dp, 0.0.dp, 8.0.dp, 0.0.dp), shape = androidx.compose.foundation.shape.RoundedCornerShape(10.0.dp), colors = androidx.compose.material3.ButtonDefaults.buttonColors(containerColor = if (isToCarry.value) Color(0xFF28A745) else Color(0xFF6B6B6B)),) {
                androidx.compose.material3.Text("Para llevar")
              }
              androidx.compose.material3.Button(onClick = {
                   if (!isSendingOrder.value) {
                    val token = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE).getString("token", null,)
                    // A missing or empty token ends the click silently, with no message shown.
                    if (token.isNullOrEmpty()) return@Button 
                    // A seller is required only when seller_mozo is exactly true; a null
                    // configuration skips this check.
                    if (configurationViewModel.configurations.value?.seller_mozo == true && selectedSalesman.value == null) {
                      showMessage(messageState, "Debe seleccionar un mozo", MessageType.Error)
                      return@Button
                    }
                    // An empty reference is sent as null rather than as an empty string.
                    val referenceText = reference.value.ifEmpty { null }
                    // A table id that is not numeric, such as "A1", becomes null, while "12"
                    // becomes 12. The seller id is sent only when a seller is chosen. On success
                    // the form fields are cleared before onBack runs.
                    waiterViewModel.sendOrder(token = token, reference = referenceText, isToCarry = isToCarry.value, tableid = tableid?.toIntOrNull(), ordenId = ordenId, mozoId = selectedSalesman.value?.id?.toInt(), onSuccess = {
                        showMessage(messageState, "Orden enviada correctamente", MessageType.Success)
                        waiterViewModel.resetSendingState()
                        reference.value = ""
                        isToCarry.value = false
                        onBack()
                      }, onError = { errorMessage ->
                        errorDialogMessage.value = errorMessage
                        showErrorDialog.value = true
                        scope.launch {
                          // The error dialog is raised before resetErrorDialogAndBack runs in the
                          // coroutine, and the reference and to-carry flag are cleared right after
                          // the launch without waiting for it.
                          resetErrorDialogAndBack(onBack = onBack, showErrorDialog = showErrorDialog, errorDialogMessage = errorDialogMessage)
                        }
                        reference.value = ""
                        isToCarry.value = false
                      },)
                  }
                  }, modifier = androidx.compose.ui.Modifier.padding(0.0.dp, 0.0.dp, 8.0.dp, 0.0.dp), shape = androidx.compose.foundation.shape.RoundedCornerShape(10.0.dp), colors = androidx.compose.material3.ButtonDefaults.buttonColors(containerColor = if (!isSendingOrder.value) Color(0xFF0066C4) else Color(0xFF6B6B6B)),) {
                androidx.compose.material3.Text("Enviar")
              }
            }
          }
          // With no ordenId, none of the existing-order buttons (cancel, reprints, pre-account)
          // are shown.
          if(ordenId != null) {
            if(deleteMozo == true) {
              // Cancel is offered only when deleteMozo is exactly true, and it only raises the
              // delete confirmation flag.
              androidx.compose.material3.Button(onClick = {
                   showDeleteOrderDialog.value = true
                  }, modifier = androidx.compose.ui.Modifier.padding(0.0.dp, 0.0.dp, 8.0.dp, 0.0.dp), shape = androidx.compose.foundation.shape.RoundedCornerShape(10.0.dp), colors = androidx.compose.material3.ButtonDefaults.buttonColors(containerColor = Color(0xFFD32F2F)),) {
                androidx.compose.material3.Text("Cancelar")
              }
            }
            if(rePrinterCash == true) {
              androidx.compose.material3.Button(onClick = {
                   if (isRePrintCashButtonEnabled.value) {
                    isRePrintCashButtonEnabled.value = false
                    // Unlike the send button, a missing token becomes an empty string and the
                    // request still goes out; only the order id is checked.
                    val token = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE).getString("token", "")?: ""
                    val url = getSavedFqdn(context)?: ""
                    // This local ordenId shadows the constructor field. It is taken from the first
                    // entry of ordenesT, so a null or empty list yields an empty string and the
                    // error message.
                    val ordenId = ordenesT?.firstOrNull()?.id?.toString()?: ""
                    if (ordenId.isNotEmpty()) {
                      rePrinterOrdenCashViewModel.recordsRePrinterOrdenCash(token = token, fqdn = url, orderId = ordenId, rePrinter = true)
                      showMessage(messageState, "Reimpresión solicitada", MessageType.Success)
                    } else showMessage(messageState, "Error: No se encontró ID de orden", MessageType.Error)
                    // The button is re-enabled five seconds later whether or not an id was found,
                    // and the request's result is not awaited.
                    scope.launch {
                      delay(5000)
                      isRePrintCashButtonEnabled.value = true
                    }
                  }
                  }, modifier = androidx.compose.ui.Modifier.padding(0.0.dp, 0.0.dp, 8.0.dp, 0.0.dp), shape = androidx.compose.foundation.shape.RoundedCornerShape(10.0.dp), colors = androidx.compose.material3.ButtonDefaults.buttonColors(containerColor = if (isRePrintCashButtonEnabled.value) Color(0xFF00796B) else Color(0xFF6B6B6B)),) {
                androidx.compose.material3.Text("Ficha de Caja")
              }
            }
            // The work-order reprint button has no feature flag, so it shows for every existing
            // order and uses the same cooldown and first-entry id lookup as the cash reprint.
            androidx.compose.material3.Button(onClick = {
                 if (isRePrintButtonEnabled.value) {
                  isRePrintButtonEnabled.value = false
                  val token = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE).getString("token", "")?: ""
                  val url = getSavedFqdn(context)?: ""
                  // The id again comes from the first entry of ordenesT, not from the ordenId
                  // field that gates this block.
                  val ordenId = ordenesT?.firstOrNull()?.id?.toString()?: ""
                  if (ordenId.isNotEmpty()) {
                    rePrinterOrdenViewModel.recordsRePrinterOrden(token = token, fqdn = url, ordenId = ordenId, rePrinter = true)
                    showMessage(messageState, "Reimpresión solicitada", MessageType.Success)
                  } else showMessage(messageState, "Error: No se encontró ID de orden", MessageType.Error)
                  scope.launch {
                    delay(5000)
                    // The same five-second re-enable, run in the shared scope, so it is bound to
                    // that scope's lifetime.
                    isRePrintButtonEnabled.value = true
                  }
                }
                }, modifier = androidx.compose.ui.Modifier.padding(0.0.dp, 0.0.dp, 8.0.dp, 0.0.dp), shape = androidx.compose.foundation.shape.RoundedCornerShape(10.0.dp), colors = androidx.compose.material3.ButtonDefaults.buttonColors(containerColor = if (isRePrintButtonEnabled.value) Color(0xFFFFC107) else Color(0xFF6B6B6B)),) {
              androidx.compose.material3.Text("Orden Trabajo")
            }
            // The pre-account button appears only when printPosWorker is exactly true, and it
            // follows the same lock-request-unlock pattern.
            if(printPosWorker == true) {
              androidx.compose.material3.Button(onClick = {
                   if (isPreCuentaButtonEnabled.value) {
                    isPreCuentaButtonEnabled.value = false
                    val token = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE).getString("token", "")?: ""
                    val url = getSavedFqdn(context)?: ""
                    val ordenId = ordenesT?.firstOrNull()?.id?.toString()?: ""
                    if (ordenId.isNotEmpty()) {
                      // The request is sent with preCuenta set to true and the first order's id.
                      // The success message appears right away, without waiting for the view
                      // model.
                      preCuentaCashViewModel.recordsPreCuentaCash(token = token, fqdn = url, orderId = ordenId, preCuenta = true)
                      showMessage(messageState, "Pre-cuenta solicitada", MessageType.Success)
                    } else showMessage(messageState, "Error: No se encontró ID de orden", MessageType.Error)
                    scope.launch {
                      delay(5000)
                      // Re-enabling restores the purple color, which serves as the only visual
                      // sign that the cooldown has ended.
                      isPreCuentaButtonEnabled.value = true
                    }
                  }
                  }, modifier = androidx.compose.ui.Modifier.padding(0.0.dp, 0.0.dp, 8.0.dp, 0.0.dp), shape = androidx.compose.foundation.shape.RoundedCornerShape(10.0.dp), colors = androidx.compose.material3.ButtonDefaults.buttonColors(containerColor = if (isPreCuentaButtonEnabled.value) Color(0xFF5B3C91) else Color(0xFF6B6B6B)),) {
                androidx.compose.material3.Text("Pre-Cuenta")
              }
            }
          }
        }
      }
    }
  }
}
