/*
 * Builds the phone-sized cash register screen as a single composable. The screen stacks a header
 * with the table or direct-sale title and the running total, a row of action buttons chosen by
 * orderMode and orderCode, option checkboxes, a reference field, and a lazy list that mixes the
 * unsent local lines with the orders already sent. Screen-only state such as the flags, the
 * reference text, the dialog switches and the delete target lives in remember holders inside
 * MobileLayout. The order lines themselves are held by CashViewModel and OrdenTViewModel, which
 * are cleared together after a successful send, a cancellation or a switch to direct sale. Dialogs
 * and the snackbar are drawn last in the outer Box, so they appear above the list.
 */
package com.talsadex.talsadex_food.ui.cash.teamSize

import android.content.Context
import android.util.Log
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Cancel
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.DeliveryDining
import androidx.compose.material.icons.filled.PointOfSale
import androidx.compose.material.icons.filled.Send
import androidx.compose.material.icons.filled.Store
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.Divider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.text.style.TextAlign
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.talsadex.talsadex_food.R
import com.talsadex.talsadex_food.util.getSavedFqdn
import com.talsadex.talsadex_food.models.api.LocalOrden
import com.talsadex.talsadex_food.models.api.OrdenT
import com.talsadex.talsadex_food.ui.components.toggleButton.CategoryToggleRow
import androidx.compose.runtime.livedata.observeAsState
import com.talsadex.talsadex_food.ui.components.ActionButton
import com.talsadex.talsadex_food.ui.components.MessagePosition
import com.talsadex.talsadex_food.ui.components.MessageSnackbar
import com.talsadex.talsadex_food.ui.components.MessageType
import com.talsadex.talsadex_food.ui.components.ObservationDialog
import com.talsadex.talsadex_food.ui.components.OrdenDelete
import com.talsadex.talsadex_food.ui.components.ProfileHeader
import com.talsadex.talsadex_food.ui.components.rememberMessageState
import com.talsadex.talsadex_food.viewModel.CashViewModel
import com.talsadex.talsadex_food.viewModel.ConfigurationViewModel
import com.talsadex.talsadex_food.viewModel.OrdenTViewModel
import kotlinx.coroutines.delay

/**
 * The table-bound part of the screen turns on orderCode. When it is null, the screen behaves as a
 * direct sale, with Limpiar and Delivery available and Enviar hidden. When it is set, it is parsed
 * as the table id for sending. orderMode "1" hides Pagar, Venta Directa and Delivery and shows a
 * "creating" caption. The displayed total is baseTotal plus the value of every item in ordenesT.
 */
@Composable
fun MobileLayout(
    navController: NavController,
    localOrden: List<LocalOrden>,
    baseTotal: Double,
    onNavigateToAttentionArea: () -> Unit,
    onNavigateToRecord: () -> Unit,
    onShowEmptyListDialogChange: (Boolean) -> Unit,
    onShowClearConfirmationDialogChange: (Boolean) -> Unit,
    cajaViewModel: CashViewModel,
    configurationViewModel: ConfigurationViewModel,
    orderCode: String?,
    tableName: String?,
    orderMode: String?,
    onTableIdCleared: () -> Unit,
    ordenesT: List<OrdenT>? = null,
    ordenesTViewModel: OrdenTViewModel
) {
    // Used at click time and while dialogs are open to read the token from the "app_prefs"
    // SharedPreferences and the saved fqdn.
    val context = LocalContext.current
    // The para-llevar flag, the variación flag and the reference text are reset together after a
    // successful send, an order deletion, or the table-side Venta Directa button.
    val paraLlevar = remember { mutableStateOf(false) }
    val variacion = remember { mutableStateOf(false) }
    val referencia = remember { mutableStateOf("") }
    // Read from the view model on each composition and passed to the list header. It is also a key
    // of the remembered list content, so a change rebuilds the list lambda.
    val dividirOrdenes = cajaViewModel.dividirOrdenes


    // Id of the first sent order, or null when ordenesT is null or empty. It is shown in the
    // header, sent as ordenId on Enviar, and used as the delete target in mode "1".
    val firstOrdenId = ordenesT?.firstOrNull()?.id
    // Nullable configuration, so every flag read from it is guarded with ?. and compared with ==
    // true, which makes a missing config count as false.
    val config = configurationViewModel.configurations.value
    // Passed to the observation dialog as itemsByItem = observation == true, so a null value
    // behaves like false.
    val observation = config?.observer_item

    // Message state for notifications
    val messageState = rememberMessageState()

    // Remembered with ordenesT as the key, so the sum is rebuilt when a different list is passed
    // in. Quantity and price are strings, and any value that does not parse counts as 0.0. For
    // example, items "2"×"3.50" and "1"×"abc" give 7.0 + 0.0 = 7.0, and a null ordenesT gives 0.0.
    val total = remember(ordenesT) {
        derivedStateOf {
            ordenesT?.sumOf { orden ->
                orden.orden_items.sumOf { item ->
                    val quantity = item.quantity.toDoubleOrNull() ?: 0.0
                    // An unparsable price zeroes only its own line, not the whole order.
                    val price = item.price.toDoubleOrNull() ?: 0.0
                    // Each line contributes quantity times unit price; the outer sumOf adds the
                    // lines of every order.
                    quantity * price
                }
            } ?: 0.0
        }
    }

    // Shows the observation dialog; observacion holds the text it opens with and selectedIndex the
    // local line it edits, where -1 means no line.
    val showObservationDialog = remember { mutableStateOf(false) }
    val observacion = remember { mutableStateOf("") }
    val selectedIndex = remember { mutableIntStateOf(-1) }
    // Dialog switches for cancelling an order and for the promotion dialog; each dialog clears its
    // own switch when closed.
    val showOrdenDelete = remember { mutableStateOf(false) }
    val showProductPromotion = remember { mutableStateOf(false) }
    // deleteMode "1" targets the whole first order. Mode "2" targets deleteOrdenId, which the
    // sent-item rows receive through their holders. Both are reset to null and "1" whenever the
    // delete dialog closes or succeeds.
    val deleteOrdenId = remember { mutableStateOf<Int?>(null) }
    val deleteMode = remember { mutableStateOf("1") }
    // Estados no usados en esta pantalla
    val dragModeActive = remember { mutableStateOf(false) }
    val productSelected = remember { mutableStateOf(false) }
    // LiveData from the view model, observed with false as the initial value. It switches the
    // Enviar label to "Enviando..." and disables that button while true.
    val isSending = cajaViewModel.isSending().observeAsState(false)

    // For example, baseTotal 10.0 plus sent orders worth 7.0 gives 17.0, shown in the header as
    // "S/ 17.00".
    val totalAmount = baseTotal + total.value




    // Limpiar el estado de envío al entrar en la pantalla
    LaunchedEffect(Unit) {
        // Keyed on Unit, so the reset runs once when the screen enters composition, not on every
        // recomposition.
        cajaViewModel.resetSendingState()
    }

    // Keyed on the current message, so a new message cancels the pending wait and starts its own
    // timer. After message.duration, the message is cleared; a null message does nothing.
    LaunchedEffect(messageState.currentMessage) {
        messageState.currentMessage?.let { message ->
            kotlinx.coroutines.delay(message.duration)
            messageState.clearMessage()
        }
    }

    // Helper para mostrar mensajes de distintos tipos
    fun showMessage(text: String, type: MessageType = MessageType.Neutral) {
        // Local shortcut so the callbacks below can post a message with a type, which defaults to
        // Neutral.
        messageState.showMessage(text, type)
    }

    // The outer Box lets the snackbar and the dialogs drawn after the Column overlay the screen
    // content.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xFFC4C3B9))
    ) {
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {

            // Fixed screen title "Caja" with the point-of-sale icon.
            ProfileHeader(
                title = "Caja",
                icon = Icons.Default.PointOfSale,
                navController = navController,
                onClick = {  }
            )

            // Index 3 opens the attention area and index 4 the record screen. Any other index
            // leaves this callback without effect here.
            CategoryToggleRow(
                navController = navController,
                configurationViewModel = configurationViewModel,
                cashViewModel = cajaViewModel,
                onItemClick = { if (it == 3) onNavigateToAttentionArea() else if (it == 4) onNavigateToRecord() }
            )

            // Dark rounded panel that holds the header, the buttons, the options and the list.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(horizontal = 16.dp, vertical = 8.dp)
                    .background(Color(0xFF003366), shape = RoundedCornerShape(12.dp))
            ) {
                Column(
                    modifier = Modifier.fillMaxSize()
                ) {
                    // Header superior con mesa y total
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(15.dp),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {

                        Row(
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // A null or empty table name means a direct sale, so the title becomes
                            // "Venta Directa" and no order number is shown.
                            if (!tableName.isNullOrEmpty()) {
                                Column(
                                    horizontalAlignment = Alignment.Start
                                ) {
                                    Text(
                                        text = "Mesa $tableName",
                                        color = Color.White,
                                        style = MaterialTheme.typography.headlineSmall,
                                        fontWeight = FontWeight.Bold
                                    )
                                    // Mode "1" has no orden id yet. In other modes the id is
                                    // left blank when ordenesT is empty.
                                    if (orderMode == "1") {
                                        Text(
                                            text = "Creando orden...",
                                            color = Color.White.copy(alpha = 0.8f),
                                            style = MaterialTheme.typography.bodyMedium,
                                            fontWeight = FontWeight.Medium
                                        )
                                    } else {
                                        Text(
                                            text = "Orden #${firstOrdenId ?: ""}",
                                            color = Color.White.copy(alpha = 0.8f),
                                            style = MaterialTheme.typography.bodyMedium,
                                            fontWeight = FontWeight.Medium
                                        )
                                    }
                                }
                            } else {
                                Text(
                                    text = "Venta Directa",
                                    color = Color.White,
                                    style = MaterialTheme.typography.headlineSmall,
                                    fontWeight = FontWeight.Bold
                                )
                            }
                        }

                        // Total amount on the right
                        Column(
                            horizontalAlignment = Alignment.End
                        ) {
                            Text(
                                text = "Total",
                                color = Color.White.copy(alpha = 0.8f),
                                style = MaterialTheme.typography.bodyMedium,
                                fontWeight = FontWeight.Medium
                            )
                            // String.format uses the device's default locale, so the decimal
                            // separator follows that locale. For example, 17.0 becomes "17.00"
                            // where the separator is a dot.
                            Text(
                                text = "S/ ${String.format("%.2f", totalAmount)}",
                                color = Color.White,
                                style = MaterialTheme.typography.headlineSmall,
                                fontWeight = FontWeight.Bold
                            )
                        }
                    }

                    // Botones de acción principales
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 15.dp, vertical = 8.dp),
                        horizontalArrangement = Arrangement.spacedBy(12.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        // In mode "1" the order does not exist yet, so paying and the direct-sale
                        // and delivery shortcuts are withheld.
                        if (orderMode != "1") {
                            ActionButton(
                                icon = ImageVector.vectorResource(R.drawable.bill_money),
                                label = "Pagar",
                                onClick = {
                                    if (localOrden.isEmpty()) {
                                        // Pagar checks only the local lines. With none, it raises
                                        // the empty-list dialog through the parent callback
                                        // instead of navigating to the "payment" route.
                                        onShowEmptyListDialogChange(true)
                                    } else {
                                        navController.navigate("payment")
                                    }
                                }
                            )
                            // Opens the ProductPromotion dialog drawn at the end of the screen.
                            ActionButton(
                                icon = Icons.Default.Store,
                                label = "Venta Directa",
                                onClick = {
                                    showProductPromotion.value = true

                                }
                            )
                            // Re-reads the configuration here; this local value shadows the config
                            // read at the top of the function.
                            val config = configurationViewModel.configurations.value
                            // Delivery appears only when the configuration enables it, there are
                            // local lines, and no table code is set.
                            if (config?.restaurant_delivery == true && localOrden.isNotEmpty() && orderCode == null) {
                                ActionButton(
                                    icon = Icons.Default.DeliveryDining,
                                    label = "Delivery",
                                    onClick = {

                                    }
                                )
                            }
                        }

                        // Limpiar exists only without a table code. It asks the parent to show the
                        // clear confirmation, and only when there are local lines; with none, a
                        // tap does nothing.
                        if (orderCode == null) {
                            ActionButton(
                                icon = Icons.Default.Delete,
                                label = "Limpiar",
                                onClick = {
                                    if (localOrden.isNotEmpty()) {
                                        onShowClearConfirmationDialogChange(true)
                                    }
                                }
                            )
                        }

                        // Enviar needs both a table code and at least one unsent local line.
                        if (orderCode != null && localOrden.isNotEmpty()) {
                            ActionButton(
                                icon = Icons.Default.Send,
                                label = if (isSending.value) "Enviando..." else "Enviar",
                                onClick = {
                                    val sharedPreferences = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
                                    val token = sharedPreferences.getString("token", null)
                                    val fqdn = getSavedFqdn(context)
                                    if (token != null && fqdn != null) {
                                        // The API service is set up from the saved fqdn
                                        // immediately before sending. If the token or the fqdn is
                                        // missing, the click does nothing and shows no message.
                                        cajaViewModel.initializeApiService(fqdn)
                                        // orderCode holds the table id as text and is parsed to
                                        // Int here.
                                        val mesaId = orderCode.toInt()
                                        // Sends the local lines for the table with the first sent
                                        // order's id, the reference text and the para-llevar flag,
                                        // as a table sale. The result comes back through the
                                        // trailing callback.
                                        cajaViewModel.sendOrderCash(
                                            token = token,
                                            tableId = mesaId,
                                            ordenId = firstOrdenId,
                                            references = referencia.value,
                                            isToCarry = paraLlevar.value,
                                            saleDirect = false
                                        ) { result ->
                                            if (result.success) {
                                                // On success, the screen drops the local lines, the
                                                // table id and the sent orders. It then confirms to
                                                // the user, re-enables sending, and resets the
                                                // reference and both flags so the next order starts
                                                // blank.
                                                cajaViewModel.clearAll()
                                                onTableIdCleared()
                                                ordenesTViewModel.clearOrdentT()
                                                showMessage("Orden enviada correctamente", MessageType.Success)
                                                cajaViewModel.resetSendingState()
                                                referencia.value = ""
                                                paraLlevar.value = false
                                                variacion.value = false
                                            } else {
                                                // On failure, the server message is logged and
                                                // nothing is cleared, so the lines stay for another
                                                // try. Resetting the sending state re-enables the
                                                // button.
                                                Log.e("EnviarOrden", result.message ?: "")
                                                showMessage("No se pudo enviar la orden", MessageType.Error)
                                                cajaViewModel.resetSendingState()
                                            }
                                        }
                                    }
                                },
                                enabled = !isSending.value
                            )
                        }

                        // With a table code, Cancelar appears only when there are sent orders to
                        // cancel. It opens the delete dialog in whatever mode deleteMode holds,
                        // which is "1" unless a sent-item row changed it.
                        if (orderCode != null) {
                            if (ordenesT != null && ordenesT.isNotEmpty()) {
                                ActionButton(
                                    icon = Icons.Default.Cancel,
                                    label = "Cancelar",
                                    onClick = {
                                        showOrdenDelete.value = true
                                    }
                                )
                            }

                            // Leaves the table without any dialog by clearing the table id, the
                            // local lines, the sent orders, the sending state and the local
                            // fields. The yellow icon sets it apart from the promotion button of
                            // the same name.
                            ActionButton(
                                icon = Icons.Default.Store,
                                label = "Venta Directa",
                                onClick = {

                                    onTableIdCleared()
                                    cajaViewModel.clearAll()
                                    ordenesTViewModel.clearOrdentT()
                                    cajaViewModel.resetSendingState()
                                    referencia.value = ""
                                    paraLlevar.value = false
                                    variacion.value = false
                                },
                                iconColor = Color.Yellow
                            )
                        }

                    }

                    // Sección de opciones
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 15.dp, vertical = 8.dp),
                        horizontalArrangement = Arrangement.spacedBy(24.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // Para llevar is offered only when there are local lines. A change updates
                        // the local flag, which is sent as isToCarry, and also pushes the value
                        // onto every line in the view model.
                        if (localOrden.isNotEmpty()) {
                            Row(
                                horizontalArrangement = Arrangement.Start,
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                Checkbox(
                                    checked = paraLlevar.value,
                                    onCheckedChange = {
                                        paraLlevar.value = it
                                        cajaViewModel.updateAllParaLlevar(it)
                                    },
                                    colors = CheckboxDefaults.colors(
                                        checkedColor = Color.White,
                                        uncheckedColor = Color.White.copy(alpha = 0.7f),
                                        checkmarkColor = Color(0xFF003366)
                                    )
                                )
                                Text(
                                    text = "Para llevar",
                                    modifier = Modifier.padding(start = 4.dp),
                                    color = Color.White
                                )
                            }
                        }

                        Row(
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // Variación toggles only the local flag, which the resets above set
                            // back to false.
                            Checkbox(
                                checked = variacion.value,
                                onCheckedChange = { variacion.value = it },
                                colors = CheckboxDefaults.colors(
                                    checkedColor = Color.White,
                                    uncheckedColor = Color.White.copy(alpha = 0.7f),
                                    checkmarkColor = Color(0xFF003366)
                                )
                            )
                            Text(
                                text = "Variación",
                                modifier = Modifier.padding(start = 4.dp),
                                color = Color.White
                            )
                        }
                    }

                    // Referencia
                    Row(
                        modifier = Modifier
                            .padding(horizontal = 15.dp, vertical = 4.dp),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(
                            text = "Referencia:",
                            modifier = Modifier.padding(end = 6.dp),
                            color = Color.White,
                            fontSize = 13.sp
                        )
                        // Single-line field whose text is sent as references on Enviar and cleared
                        // after a send, a deletion or a switch to direct sale.
                        BasicTextField(
                            value = referencia.value,
                            onValueChange = { referencia.value = it },
                            modifier = Modifier
                                .fillMaxWidth()
                                .background(Color.White, shape = RoundedCornerShape(6.dp))
                                .padding(horizontal = 8.dp, vertical = 4.dp),
                            singleLine = true
                        )
                    }

                    // Thin translucent line separating the controls above from the order list.
                    Divider(
                        modifier = Modifier.padding(horizontal = 20.dp),
                        color = Color.White.copy(alpha = 0.3f),
                        thickness = 1.dp
                    )

                    // The content lambda is rebuilt only when one of these keys changes. The
                    // remember holders it also captures keep the same instance for the life of the
                    // screen, so they are not needed as keys.
                    val listContent: LazyListScope.() -> Unit = remember(localOrden, ordenesT, configurationViewModel, dividirOrdenes, cajaViewModel, context, messageState) {
                        {
                            // The header row is always the first list item, even when both lists
                            // are empty.
                            item {
                                // OrdenesHeaderItem returns a function of the item scope, which is
                                // invoked here with this.
                                OrdenesHeaderItem(configurationViewModel, cajaViewModel, context, localOrden, dividirOrdenes)(this)
                            }
                            // One row per unsent local line, indexed into localOrden. The
                            // observation and selection holders are passed along so a row can open
                            // the observation dialog for its own index.
                            items(localOrden.size) { index ->
                                OrdenListItems(localOrden, cajaViewModel, messageState, observacion, selectedIndex, showObservationDialog)(this, index)
                            }
                            // When only sent orders exist, this note replaces the local rows
                            // before the summary.
                            if (localOrden.isEmpty() && !ordenesT.isNullOrEmpty()) {
                                item {
                                    OrdenesTOnlyHeader()
                                }
                            }
                            // When both lists have content, a divider separates the new lines from
                            // the sent orders.
                            if (localOrden.isNotEmpty() && !ordenesT.isNullOrEmpty()) {
                                item {
                                    OrdenesTDivider()
                                }
                            }
                            // For example, no local lines and two sent orders with 3 and 1 items
                            // give the header, the note, this summary and 4 item rows.
                            if (ordenesT != null && ordenesT.isNotEmpty()) {
                                item {
                                    OrdenesSummary(ordenesT)
                                }
                            }
                            // Every item of every sent order becomes its own row, in order. The
                            // delete holders are passed so a row can switch the delete dialog to a
                            // single item.
                            ordenesT?.forEach { orden ->
                                items(orden.orden_items.size) { index ->
                                    TabletPortraitOrdenItemContent(orden, deleteOrdenId, deleteMode, showOrdenDelete)(this, index)
                                }
                            }
                            // When there are no local lines and no sent orders, the only row after
                            // the header is the empty message.
                            if (localOrden.isEmpty() && ordenesT.isNullOrEmpty()) {
                                item {
                                    EmptyCashMessage()
                                }
                            }
                        }
                    }

                    // White rounded list that fills the rest of the panel and renders the
                    // remembered content.
                    LazyColumn(
                        modifier = Modifier
                            .fillMaxSize()
                            .padding(10.dp)
                            .background(Color.White, RoundedCornerShape(5.dp)),
                        content = listContent
                    )
                }
            }
        }

        // --- SNACKBAR (Mensaje Global) ---
        // Se posiciona arriba o abajo del Box principal según el mensaje
        MessageSnackbar(
            message = messageState.currentMessage,
            onDismiss = { messageState.clearMessage() },
            modifier = Modifier
                .align(
                    if (messageState.currentMessage?.position == MessagePosition.Top)
                        Alignment.TopCenter else Alignment.BottomCenter
                )
                .padding(16.dp)
        )

        // --- DIALOGOS ---

        if (showObservationDialog.value) {
            // Read while the dialog is open. A missing token or fqdn becomes an empty string here,
            // whereas Enviar does not send without both.
            val sharedPreferences = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
            val token = sharedPreferences.getString("token", "") ?: ""
            val fqdn = getSavedFqdn(context) ?: ""

            // The dialog opens with observacion's text. On save it writes the new text to the
            // selected line only when the index is at least 0, and it always closes. itemId is
            // null when the index is outside localOrden.
            ObservationDialog(
                currentObservation = observacion.value,
                onDismiss = { showObservationDialog.value = false },
                onSave = { newObservation ->
                    if (selectedIndex.intValue >= 0) {
                        // The observation is stored in the view model by line index, so it must be
                        // the index of the line that opened the dialog.
                        cajaViewModel.updateObservation(selectedIndex.intValue, newObservation)
                    }
                    showObservationDialog.value = false
                },
                observationsViewModel = viewModel(),
                observationsFormViewModel = viewModel(),
                observationsDeleteViewModel = viewModel(),
                token = token,
                fqdn = fqdn,
                itemId = localOrden.getOrNull(selectedIndex.intValue)?.product?.id,
                itemsByItem = observation == true,
                modifier = Modifier.fillMaxWidth(0.9f)
            )
        }

        // The token and fqdn are read as in the observation dialog, with empty strings when
        // missing.
        if (showOrdenDelete.value) {
            val sharedPreferences = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
            val token = sharedPreferences.getString("token", "") ?: ""
            val fqdn = getSavedFqdn(context) ?: ""
            // For example, mode "2" with deleteOrdenId 57 targets 57, while mode "1" targets the
            // first sent order, or null if there is none.
            val ordenId = if (deleteMode.value == "2") deleteOrdenId.value else firstOrdenId

            // Dismissing restores the default delete target so the next Cancelar starts from mode
            // "1". After a deletion, the success text is chosen before deleteMode is reset, so it
            // still reflects the mode that was used.
            OrdenDelete(
                onDismiss = {
                    showOrdenDelete.value = false
                    deleteOrdenId.value = null
                    deleteMode.value = "1"
                },
                onOrderDeleted = {
                    onTableIdCleared()
                    cajaViewModel.clearAll()
                    ordenesTViewModel.clearOrdentT()
                    val successText = if (deleteMode.value == "1") "Orden eliminada con éxito" else "Pedido eliminado con éxito"
                    showMessage(successText, MessageType.Info)
                    referencia.value = ""
                    paraLlevar.value = false
                    variacion.value = false
                    deleteOrdenId.value = null
                    deleteMode.value = "1"
                    Log.d("MobileLayout", "Estado limpiado después de eliminar orden/item")
                },
                token = token,
                fqdn = fqdn,
                modifier = Modifier.fillMaxWidth(0.9f).height(700.dp),
                ordenId = ordenId,
                dato = deleteMode.value
            )
        }

        // Shown by the Venta Directa button of the action bar and hidden again by its onDismiss.
        if (showProductPromotion.value) {
            ProductPromotion(
                onDismiss = {
                    showProductPromotion.value = false
                },
                modifier = Modifier.fillMaxWidth(0.9f)
            )
        }
    }
}

/** Header shown when only the orders already sent have items. */
@Composable
private fun OrdenesTOnlyHeader() {
    // The fixed 100dp height keeps the note centered in a visible band of the list.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(100.dp),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = "🛒 Aún no has agregado ningun producto",
            color = Color.Gray,
            fontSize = 12.sp,
            textAlign = TextAlign.Center
        )
    }
}

/** Separator between the new lines and the orders already sent. */
@Composable
private fun OrdenesTDivider() {
    // Vertical padding gives the separator room between the local rows and the sent-order section.
    Divider(
        modifier = Modifier.padding(vertical = 8.dp),
        color = Color.LightGray
    )
}

/** Shown when there is nothing to send and no order sent. */
@Composable
private fun EmptyCashMessage() {
    // The fixed 200dp height keeps the empty message centered in a large band below the header.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(200.dp),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = "Orden vacía",
            color = Color.Gray,
            fontSize = 16.sp
        )
    }
}

/**
 * Dialog opened by the Venta Directa button of the action bar; it only offers to close.
 */
@Composable
private fun ProductPromotion(onDismiss: () -> Unit, modifier: Modifier = Modifier) {
    // Both a dismiss request and the Cerrar button call onDismiss, so either one closes the
    // dialog.
    AlertDialog(
        onDismissRequest = onDismiss,
        modifier = modifier,
        title = { Text("Venta Directa") },
        text = { Text("No hay promociones disponibles") },
        confirmButton = { TextButton(onClick = onDismiss) { Text("Cerrar") } }
    )
}
