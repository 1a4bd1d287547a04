/*
 * Draws the mobile cash screen for either one table or a direct sale. It shows a header, a summary
 * panel with the table label and running total, a row of action buttons, para llevar, variation
 * and reference inputs, the order list, a slide-in product cart and three modal dialogs. Data
 * comes in as parameters plus LiveData observed from ItemTablesViewModel and VariationViewModel.
 * Screen-only state (checkboxes, reference text, dialog mode, selected indexes) lives in remember
 * and is shared by the buttons, the list callbacks and the dialogs. The pay and split flows load
 * combined orders into CashViewModel before calling onPaymentSelect, while Send goes through
 * sendOrderCash and resets the inputs when it succeeds.
 */
package com.talsadex.talsadex_food.ui.cash.cashes.teamSize

import androidx.compose.material.icons.filled.Receipt
import androidx.compose.material.icons.filled.CallSplit
import androidx.compose.material.icons.filled.Payments
import android.util.Log
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.EaseInOut
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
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
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.talsadex.talsadex_food.R
import com.talsadex.talsadex_food.models.api.CustomerVariation
import com.talsadex.talsadex_food.models.api.LocalOrden
import com.talsadex.talsadex_food.models.api.OrdenT
import com.talsadex.talsadex_food.models.api.VariationRequest
import com.talsadex.talsadex_food.models.domain.TableInfo
import com.talsadex.talsadex_food.ui.cash.cashes.components.OrderCartLazyColumn
import com.talsadex.talsadex_food.ui.components.ActionButton
import com.talsadex.talsadex_food.ui.components.DraggableFloatingCartButton
import com.talsadex.talsadex_food.ui.components.ObservationDialog
import com.talsadex.talsadex_food.ui.components.OrdenDelete
import com.talsadex.talsadex_food.ui.components.dialogs.VariationDialog
import com.talsadex.talsadex_food.ui.components.floating.floatingMessage.LocalFloatingMessageState
import com.talsadex.talsadex_food.ui.components.floating.floatingMessage.FloatingMessageType
import com.talsadex.talsadex_food.ui.components.header.CashHeader
import com.talsadex.talsadex_food.ui.cash.cardPanel.CartPanel
import com.talsadex.talsadex_food.util.sharedPreferences.GetAppPreferences
import com.talsadex.talsadex_food.viewModel.CashViewModel
import com.talsadex.talsadex_food.viewModel.ItemTablesViewModel
import com.talsadex.talsadex_food.viewModel.ObservationDeleteViewModel
import com.talsadex.talsadex_food.viewModel.ObservationsFormViewModel
import com.talsadex.talsadex_food.viewModel.ObservationsViewModel
import com.talsadex.talsadex_food.viewModel.PreCuentaCashViewModel
import com.talsadex.talsadex_food.viewModel.VariationViewModel

/**
 * Stateless toward its caller except through callbacks. Table changes are reported through
 * onTableIdCleared, and the pay and split actions hand nine positional values to onPaymentSelect.
 * An orderId of 0, or having nothing at all to pay, turns either action into onAddClick(1). orders
 * may be null as well as empty, so every use checks it with isNullOrEmpty or a safe call.
 */
@Composable
fun MobileLayout(
    navController: NavController,
    preCuentaCashViewModel: PreCuentaCashViewModel,
    localOrden: List<LocalOrden>,
    baseTotal: Double,
    onShowClick: (Int) -> Unit,
    cashViewModel: CashViewModel,
    info: TableInfo?,
    onTableIdCleared: () -> Unit,
    orders: List<OrdenT>? = emptyList(),
    orderId: Int,
    variationViewModel: VariationViewModel,
    variationRequest: VariationRequest?,
    itemTablesViewModel: ItemTablesViewModel,
    onAddClick: (Int) -> Unit,
    onPaymentSelect: (
        onTableId: String,
        orderId: String,
        variacion: Boolean,
        existenLocalOrdenes: Boolean,
        variationRequest: VariationRequest?,
        customerVariations: List<CustomerVariation>,
        paymentMode: Boolean,
        reference: String,
        isParaLlevar: Boolean
    ) -> Unit,

    ) {
    // The context is read once per composition and used both to load saved preferences and to
    // persist the split-orders choice later on.
    val context = LocalContext.current
    val floatingMessageState = LocalFloatingMessageState.current
    // When no token or fqdn has been saved, the elvis falls back to an empty string, and that
    // string is passed unchanged to sendOrderCash, the pre-bill call and both dialogs.
    val token = GetAppPreferences.getSavedToken(context) ?: ""
    val fqdn = GetAppPreferences.getSavedFqdn(context) ?: ""

    // All three table fields are null when info is null. A null tableId is what the button rows
    // below treat as a direct sale.
    val tableId = info?.id
    val tableNumber = info?.number
    val tableStateId = info?.stateId
    val dividirOrdenes = cashViewModel.dividirOrdenes
    // Taken from the first API order only. It is the id shown in the header, sent with Send,
    // printed by Precuenta and deleted by Cancelar.
    val firstOrderId = orders?.firstOrNull()?.id

    // The value is null until the LiveData emits, so config and observerItem are nullable. Every
    // flag read from them is compared with == true, which keeps the related buttons hidden until
    // the configuration arrives.
    val itemTablesResponseResource = itemTablesViewModel.itemTables.observeAsState()
    val config = itemTablesResponseResource.value?.configuration
    val observerItem = itemTablesResponseResource.value?.configuration?.observer_item


    // Starts as null and is replaced by emptyList() at the moment a payment is started, so
    // onPaymentSelect never gets a null list.
    val customerVariations = variationViewModel.customer_variation.observeAsState(null)


    // isChecked is the para llevar flag. It is sent as isParaLlevar and isToCarry, and it is reset
    // to false after a successful send, a deletion or a switch to direct sale.
    val isChecked = remember { mutableStateOf(false) }
    val isVariationChecked = remember { mutableStateOf(false) }
    val referenceText = remember { mutableStateOf("") }

    // Acts as a single dialog mode: 0 shows none, 1 the variation editor, 2 the observation editor
    // and 3 the delete confirmation. Because the dialog blocks compare it for equality, at most
    // one of them can be shown at a time.
    val showVariationDialog = remember { mutableIntStateOf(0) }
    // Uses -1 as "no variation selected". Dialog mode 1 renders only once this is non-negative, so
    // setting the mode alone shows nothing.
    val selectedProductIndex = remember { mutableIntStateOf(-1) }

    // Keyed on the orders instance, so the sum is rebuilt only when a new list arrives. Quantity
    // and price are strings, and any value that fails to parse counts as 0. For example, quantity
    // "2" at price "12.50" adds 25.0, and quantity "x" at price "9" adds 0.0.
    val totalOrdenes = remember(orders) {
        derivedStateOf {
            orders?.sumOf { orden ->
                orden.orden_items.sumOf { item ->
                    (item.quantity.toDoubleOrNull() ?: 0.0) * (item.price.toDoubleOrNull() ?: 0.0)
                }
            } ?: 0.0
        }
    }

    // Holds the observation text that ObservationDialog opens with, not a product index. An
    // observation of null is stored as "".
    val productIndexToAddObservation = remember { mutableStateOf("") }
    val editingObservationIndex = remember { mutableIntStateOf(-1) }
    // Set only by the list's delete callback. It is used as the target id only when
    // currentObservationDato is "2".
    val deleteOrderItemId = remember { mutableStateOf<Int?>(null) }
    val currentObservationDato = remember { mutableStateOf("1") } // "1" para la orden completa, "2" para un ítem



    // Shared by the fade overlay, the side CartPanel and the floating button. Closing the panel
    // from either the overlay or the panel sets it back to false.
    var showCartPanel by remember { mutableStateOf(false) }

    // Drives both the Send button label and its enabled flag, so a second send cannot start while
    // one is still in flight.
    val isSending by cashViewModel.isSending().observeAsState(false)


    // Adds the locally built total to the API orders total. For example, a baseTotal of 10.0 plus
    // orders worth 25.0 shows "S/ 35.00". String.format uses the default locale, so the decimal
    // separator follows the device.
    val totalGeneral = baseTotal + totalOrdenes.value

    // These flags are captured when the screen composes. The click lambdas read these captured
    // values rather than rechecking the view model at the moment of the click.
    val hasLocal = localOrden.isNotEmpty()
    val hasOrderApi = !orders.isNullOrEmpty()
    // A variation counts toward payment only while its checkbox is ticked and the view model still
    // holds at least one variation product.
    val hasVariations = isVariationChecked.value && cashViewModel.variationProducts.isNotEmpty()


    Box(
        modifier = Modifier
            .fillMaxSize()
    ) {
        // Contenido principal de la aplicación
        Column(
            modifier = Modifier
                .fillMaxSize()
        ) {
            // Header Principal
            CashHeader(
                navController = navController,
                configurations = config,
                cashViewModel = cashViewModel,
                icon = Icons.Default.PointOfSale,
                onLogout = {
                    navController.navigate("loginScreen") { popUpTo(0) }
                },
                cashCheckAction = orderId,
                onAddClick = { onAddClick(it) },
                onMenuClick = onShowClick
            )
            // Control Panel
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(horizontal = 4.dp, vertical = 6.dp)
                    .background(
                        color = MaterialTheme.colorScheme.primary,
                        shape = RoundedCornerShape(12.dp)
                    )
            ) {
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                ) {
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(start = 12.dp, top = 10.dp, end = 12.dp, bottom = 2.dp),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Row(
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // A non-empty table number shows "Mesa N" and a subtitle. A null or
                            // empty number falls through to the "Venta Directa" title.
                            when {
                                !tableNumber.isNullOrEmpty() -> {
                                    Column {
                                        Text(
                                            text = "Mesa $tableNumber",
                                            color = Color.White,
                                            fontWeight = FontWeight.Bold,
                                            style = MaterialTheme.typography.headlineSmall
                                        )
                                        // While the table is in state "1" the subtitle reads
                                        // "Creando orden...". In any other state it shows the
                                        // first API order id, or just "Orden #" when there is
                                        // none.
                                        if (tableStateId == "1") {
                                            Text(
                                                text = "Creando orden...",
                                                color = Color.White.copy(alpha = 0.8f),
                                                fontWeight = FontWeight.Medium,
                                                style = MaterialTheme.typography.bodyMedium
                                            )
                                        } else {
                                            Text(
                                                text = "Orden #${firstOrderId ?: ""}",
                                                color = Color.White.copy(alpha = 0.8f),
                                                fontWeight = FontWeight.Medium,
                                                style = MaterialTheme.typography.bodyMedium
                                            )
                                        }
                                    }
                                }

                                else -> {
                                    Text(
                                        text = "Venta Directa",
                                        color = Color.White,
                                        fontWeight = FontWeight.Bold,
                                        style = MaterialTheme.typography.headlineSmall
                                    )
                                }
                            }
                        }

                        Column(
                            horizontalAlignment = Alignment.End
                        ) {
                            Text(
                                text = "Total",
                                color = Color.White.copy(alpha = 0.8f),
                                fontWeight = FontWeight.Medium,
                                style = MaterialTheme.typography.bodyMedium
                            )
                            // Formats to two decimals. For example, 7.5 renders as "S/ 7.50".
                            Text(
                                text = "S/ ${"%.2f".format(totalGeneral)}",
                                color = Color.White,
                                fontWeight = FontWeight.Bold,
                                style = MaterialTheme.typography.headlineSmall
                            )
                        }
                    }

                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 12.dp, vertical = 8.dp),
                        horizontalArrangement = Arrangement.spacedBy(12.dp),
                        verticalAlignment = Alignment.Top
                    ) {

                        // Pay, split and delivery are hidden entirely while the table is in state
                        // "1". The buttons further down follow only tableId and the order lists.
                        if (tableStateId != "1") {

                            // Pagar uses payment mode true and passes the first API order id
                            // through toString() on a nullable value. The existing-local-orders
                            // argument is always true here.
                            ActionButton(
                                icon = Icons.Default.Payments,
                                label = "Pagar",
                                onClick = {
                                    if (orderId == 0 || (!hasLocal && !hasOrderApi && !hasVariations)) {
                                        // Taken when orderId is 0 or when there are no local
                                        // items, no API orders and no ticked variations. No
                                        // payment state is touched in that case.
                                        onAddClick(1)
                                    } else {
                                        // The clear happens only for a table that has API orders.
                                        // It runs before setCombinedOrdersForPayment and the
                                        // addLocalOrden loop, so the entries copied in next are
                                        // not removed by it.
                                        if (!tableId.isNullOrEmpty() && hasOrderApi) {
                                            cashViewModel.clearAll()
                                            Log.d(
                                                "MobileLayout",
                                                "Después de limpiar - LocalOrden: ${cashViewModel.localOrden.size}"
                                            )
                                        }
                                        // Each source is passed only when its flag holds and is
                                        // null otherwise. The view model builds
                                        // combinedOrdersForPayment from these two sources.
                                        cashViewModel.setCombinedOrdersForPayment(
                                            if (hasOrderApi) orders else null,
                                            if (hasVariations) cashViewModel.variationProducts.toList() else null
                                        )
                                        Log.d(
                                            "MobileLayout",
                                            "Después de setCombinedOrdersForPayment - LocalOrden: ${cashViewModel.localOrden.size}, CombinedOrders: ${cashViewModel.combinedOrdersForPayment.value.size}"
                                        )
                                        // Copies every combined order into the local list, so the
                                        // payment screen reached through onPaymentSelect sees the
                                        // API orders and the variations as local orders.
                                        cashViewModel.combinedOrdersForPayment.value.forEach { orden ->
                                            cashViewModel.addLocalOrden(orden)
                                        }
                                        Log.d(
                                            "MobileLayout",
                                            "Después de agregar a localOrden - LocalOrden: ${cashViewModel.localOrden.size}"
                                        )
                                        // The reference text and the para llevar flag are read at
                                        // click time from remembered state, so they reflect the
                                        // latest input.
                                        onPaymentSelect(
                                            orders?.firstOrNull()?.id.toString(),
                                            orderId.toString(),
                                            hasVariations,
                                            true,
                                            variationRequest,
                                            customerVariations.value ?: emptyList(),
                                            true,
                                            referenceText.value,
                                            isChecked.value
                                        )
                                    }
                                }
                            )

                            // Shown only when the configuration enables split payments. The flow
                            // matches Pagar except for the order id it passes and payment mode
                            // false.
                            if (config?.split_payments_pos == true) {
                                ActionButton(
                                    icon = Icons.Default.CallSplit,
                                    label = "Dividir",
                                    onClick = {
                                        if (orderId == 0 || (!hasLocal && !hasOrderApi && !hasVariations)) {
                                            onAddClick(1)
                                        } else {
                                            if (!tableId.isNullOrEmpty() && hasOrderApi) {
                                                cashViewModel.clearAll()
                                                Log.d(
                                                    "MobileLayout",
                                                    "Después de limpiar - LocalOrden: ${cashViewModel.localOrden.size}"
                                                )
                                            }
                                            cashViewModel.setCombinedOrdersForPayment(
                                                if (hasOrderApi) orders else null,
                                                if (hasVariations) cashViewModel.variationProducts.toList() else null
                                            )
                                            Log.d(
                                                "MobileLayout",
                                                "Después de setCombinedOrdersForPayment - LocalOrden: ${cashViewModel.localOrden.size}, CombinedOrders: ${cashViewModel.combinedOrdersForPayment.value.size}"
                                            )
                                            cashViewModel.combinedOrdersForPayment.value.forEach { orden ->
                                                cashViewModel.addLocalOrden(orden)
                                            }
                                            Log.d(
                                                "MobileLayout",
                                                "Después de agregar a localOrden - LocalOrden: ${cashViewModel.localOrden.size}"
                                            )
                                            // Gives "" when there are no API orders. The same case
                                            // would produce "null" through Pagar's toString call.
                                            val orderIdToUse =
                                                if (!orders.isNullOrEmpty()) orders.firstOrNull()?.id?.toString()
                                                    ?: "" else ""
                                            onPaymentSelect(
                                                orderIdToUse,
                                                orderId.toString(),
                                                hasVariations,
                                                true,
                                                variationRequest,
                                                customerVariations.value ?: emptyList(),
                                                false,
                                                referenceText.value,
                                                isChecked.value,
                                            )
                                        }
                                    }
                                )
                            }

                            // Offered only for a direct sale (no table) that has local items, and
                            // only when delivery is enabled in the configuration.
                            if (config?.restaurant_delivery == true && localOrden.isNotEmpty() && tableId == null) {
                                ActionButton(
                                    icon = Icons.Default.DeliveryDining,
                                    label = "Delivery",
                                    onClick = {}
                                )
                            }
                        }


                        // Clearing is offered only for a direct sale. A tap does nothing while the
                        // local list is empty, otherwise it calls onAddClick(2).
                        if (tableId == null) {
                            ActionButton(
                                icon = Icons.Default.Delete,
                                label = "Limpiar",
                                onClick = {
                                    if (localOrden.isNotEmpty()) {
                                        onAddClick(2)
                                    }
                                }
                            )
                        }


                        // Sending needs both a table and at least one local item. tableId is a
                        // String here and is converted with toInt() when the button is tapped.
                        if (tableId != null && localOrden.isNotEmpty()) {
                            ActionButton(
                                icon = Icons.Default.Send,
                                label = if (isSending) "Enviando..." else "Enviar",
                                onClick = {
                                    val id = tableId.toInt()
                                    cashViewModel.sendOrderCash(
                                        token = token,
                                        tableId = id,
                                        ordenId = firstOrderId,
                                        references = referenceText.value,
                                        isToCarry = isChecked.value,
                                        saleDirect = false
                                    ) { result ->
                                        if (result.success) {
                                            // On success the view model is cleared first, then the
                                            // table selection is dropped, then the three screen
                                            // inputs are reset. The message falls back to a fixed
                                            // text when the result carries none.
                                            cashViewModel.clearAll()
                                            onTableIdCleared()
                                            floatingMessageState.show(
                                                message = result.message ?: "Orden enviada correctamente",
                                                type = FloatingMessageType.Success
                                            )
                                            referenceText.value = ""
                                            isChecked.value = false
                                            isVariationChecked.value = false
                                        } else {
                                            // On failure only the error is shown. The reference,
                                            // para llevar and variation inputs stay as they were,
                                            // so the user can send again.
                                            floatingMessageState.show(
                                                message = result.message ?: "Error desconocido",
                                                type = FloatingMessageType.Error
                                            )
                                        }
                                    }
                                },
                                enabled = !isSending
                            )
                        }


                        // Table-only actions. Cancelar and Precuenta also need at least one API
                        // order, while Venta Directa needs just the table.
                        if (tableId != null) {
                            if (!orders.isNullOrEmpty()) {
                                // Opens mode 3 without touching deleteOrderItemId or
                                // currentObservationDato. With the default dato "1", OrdenDelete
                                // therefore receives firstOrderId.
                                ActionButton(
                                    icon = Icons.Default.Cancel,
                                    label = "Cancelar",
                                    onClick = { showVariationDialog.intValue = 3 }
                                )
                                // Printing the pre-bill depends on the print_pos_worker flag.
                                // firstOrderId is non-null here because orders is known to be
                                // non-empty.
                                if (config?.print_pos_worker == true) {
                                    ActionButton(
                                        icon = Icons.Default.Receipt,
                                        label = "Precuenta",
                                        onClick = {
                                            preCuentaCashViewModel.recordsPreCuentaCash(
                                                token = token, fqdn = fqdn,
                                                orderId = firstOrderId.toString(),
                                                preCuenta = true
                                            )
                                        }
                                    )
                                }
                            }

                            // Leaves the table by clearing the table id and the view model and
                            // resetting the same three inputs that a successful send resets.
                            ActionButton(
                                icon = Icons.Default.Store,
                                label = "Venta Directa",
                                onClick = {
                                    onTableIdCleared()
                                    cashViewModel.clearAll()
                                    referenceText.value = ""
                                    isChecked.value = false
                                    isVariationChecked.value = false
                                },
                                iconColor = Color.Yellow
                            )
                        }
                    }


                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 12.dp, vertical = 8.dp),
                        horizontalArrangement = Arrangement.spacedBy(24.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // The para llevar checkbox appears only when there are local items.
                        // Toggling it both stores the flag here and applies it to every item
                        // through updateAllParaLlevar.
                        if (localOrden.isNotEmpty()) {
                            Row(
                                horizontalArrangement = Arrangement.Start,
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                Checkbox(
                                    checked = isChecked.value,
                                    onCheckedChange = {
                                        isChecked.value = it
                                        cashViewModel.updateAllParaLlevar(it)
                                    },
                                    colors = CheckboxDefaults.colors(
                                        checkedColor = Color.White,
                                        uncheckedColor = Color.White.copy(alpha = 0.7f),
                                        checkmarkColor = MaterialTheme.colorScheme.primary
                                    )
                                )
                                Text("Para llevar", modifier = Modifier.padding(start = 4.dp), color = Color.White)
                            }
                        }

                        Row(
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Checkbox(
                                checked = isVariationChecked.value,
                                onCheckedChange = { checked ->
                                    isVariationChecked.value = checked
                                    if (checked) {
                                        // Ticking adds variationRequest as a product when one is
                                        // loaded. Without it an error is shown and the box is
                                        // unticked again, yet the dialog mode is still set to 1
                                        // below.
                                        if (variationRequest != null) {
                                            cashViewModel.addVariationProduct(variationRequest)
                                        } else {
                                            floatingMessageState.show(
                                                "No se pudo cargar la variación",
                                                FloatingMessageType.Error
                                            )
                                            isVariationChecked.value = false
                                        }
                                        // Mode 1 shows nothing until selectedProductIndex is set
                                        // by the list's edit callback, so ticking the box by
                                        // itself only adds the product.
                                        showVariationDialog.intValue = 1
                                    } else {
                                        // Unticking drops every variation product, which also
                                        // makes hasVariations false on the next composition.
                                        cashViewModel.clearVariationProducts()
                                    }
                                },
                                colors = CheckboxDefaults.colors(
                                    checkedColor = Color.White,
                                    uncheckedColor = Color.White.copy(alpha = 0.7f),
                                    checkmarkColor = MaterialTheme.colorScheme.primary
                                )
                            )
                            Text("Variación", modifier = Modifier.padding(start = 4.dp), color = Color.White)
                        }
                    }

                    Row(
                        modifier = Modifier
                            .padding(horizontal = 12.dp, vertical = 4.dp),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically
                    ) {

                        Text("Referencia:", modifier = Modifier.padding(end = 6.dp), color = Color.White, fontSize = 13.sp)
                        // The reference text is not validated here. It is forwarded as is to
                        // onPaymentSelect and sendOrderCash and cleared after a send, a deletion
                        // or a switch to direct sale.
                        BasicTextField(
                            value = referenceText.value,
                            onValueChange = { referenceText.value = it },
                            modifier = Modifier
                                .fillMaxWidth()
                                .background(Color.White, RoundedCornerShape(6.dp))
                                .padding(horizontal = 8.dp, vertical = 4.dp),
                            singleLine = true
                        )
                    }

                    // Lista de Órdenes
                    OrderCartLazyColumn(
                        cashViewModel = cashViewModel,
                        localOrden = localOrden,
                        orderApi = orders,
                        configOrdenDetallada = config?.divided_items == true,
                        dividirOrdenes = dividirOrdenes.value,
                        onDividirOrdenesChange = {
                            cashViewModel.updateDividirOrdenes(it)
                            GetAppPreferences.saveSplitOrders(context, it)
                        },
                        onEditObservation = { index, observation ->
                            productIndexToAddObservation.value = observation ?: ""
                            editingObservationIndex.intValue = index
                            showVariationDialog.intValue = 2
                        },
                        onDeleteOrderItem = { orderItemId: Int, dato: String ->
                            deleteOrderItemId.value = orderItemId
                            currentObservationDato.value = dato
                            showVariationDialog.intValue = 3
                        },
                        onClickPriceChanged = { quantity, priceAd ->
                        },
                        onEditClick = { index ->
                            selectedProductIndex.intValue = index
                            showVariationDialog.intValue = 1
                        },
                        onAddVariationProduct = {
                            if (variationRequest != null) {
                                // Adds another variation product from the same variationRequest
                                // and switches to mode 1. Editing it still needs an index from
                                // onEditClick.
                                cashViewModel.addVariationProduct(variationRequest)
                                showVariationDialog.intValue = 1
                            } else {
                                // No product is added and the dialog mode is left unchanged when
                                // the variation request has not loaded.
                                floatingMessageState.show(
                                    message = "No se pudo cargar la variación",
                                    type = FloatingMessageType.Error
                                )
                            }
                        },
                        onRemoveClick = { index ->
                            cashViewModel.removeVariationProduct(index)
                            if (cashViewModel.variationProducts.isEmpty()) {
                                // Removing the last variation unticks the checkbox, so the
                                // checkbox never stays ticked over an empty variation list.
                                isVariationChecked.value = false
                            }
                        },
                        modifier = Modifier
                            .padding(horizontal = 12.dp, vertical = 10.dp)
                    )
                }
            }
        }

        // The overlay fades in and out over 300 ms with ease-in-out. Its dismiss callback closes
        // the panel.
        AnimatedVisibility(
            visible = showCartPanel,
            enter = fadeIn(animationSpec = tween(300, easing = EaseInOut)),
            exit = fadeOut(animationSpec = tween(300, easing = EaseInOut))
        ) {
            CartOverlay(
                isVisible = showCartPanel,
                onDismiss = { showCartPanel = false }
            )
        }

        Box(
            modifier = Modifier.align(Alignment.CenterEnd)
        ) {
            // Aligned to the right edge of the root Box. Every product picked in the panel is
            // handed straight to cashViewModel.addProduct.
            CartPanel(
                isVisible = showCartPanel,
                onClose = { showCartPanel = false },
                onProductAdded = { product ->
                    cashViewModel.addProduct(product)
                },
                itemTablesViewModel = itemTablesViewModel,
                config = config
            )
        }

        // Receives the negation of showCartPanel and a callback that opens the panel. It is drawn
        // after the panel so it sits above it in the Box.
        DraggableFloatingCartButton(
            !showCartPanel,
            { showCartPanel = true },
            modifier = Modifier
                .align(Alignment.CenterEnd)
                .padding(end = 4.dp)
        )

        // getOrNull guards against an index that the list no longer holds. In that case no dialog
        // is drawn and the mode stays 1.
        if (showVariationDialog.intValue == 1 && selectedProductIndex.intValue >= 0) {
            cashViewModel.variationProducts.getOrNull(selectedProductIndex.intValue)?.let { variation ->
                VariationDialog(
                    variation,
                    {
                        // The index is copied before the reset on the next lines, because
                        // removeVariationProduct needs the original value after
                        // selectedProductIndex becomes -1.
                        val index = selectedProductIndex.intValue
                        showVariationDialog.intValue = 0
                        selectedProductIndex.intValue = -1
                        // A variation dismissed with price 0 and an empty description is treated
                        // as never filled in and is removed. For example, an item left at 0.0 with
                        // "" description disappears when the dialog closes.
                        if (variation.item.sale_unit_price.toDouble() == 0.0 && variation.item.description.isEmpty()) {
                            cashViewModel.removeVariationProduct(index)
                            if (cashViewModel.variationProducts.isEmpty()) {
                                isVariationChecked.value = false
                            }
                        }
                    },
                    { updatedVariation ->
                        cashViewModel.updateVariationProduct(selectedProductIndex.intValue, updatedVariation)
                        // updateVariationProduct above reads selectedProductIndex before this
                        // reset. Reversing the order would pass -1 as the index.
                        showVariationDialog.intValue = 0
                        selectedProductIndex.intValue = -1
                    },
                    modifier = Modifier.fillMaxWidth(0.85f)
                )
            }
        }

        // The product id comes from the local order at the edited index, and getOrNull yields null
        // for a -1 or stale index. observerItem == true turns a missing configuration into false.
        if (showVariationDialog.intValue == 2) {
            ObservationDialog(
                productIndexToAddObservation.value,
                { showVariationDialog.intValue = 0 },
                { newObservation ->
                    if (editingObservationIndex.intValue >= 0) {
                        // The observation is written back only for a valid index. Closing the
                        // dialog always returns to mode 0.
                        cashViewModel.updateObservation(editingObservationIndex.intValue, newObservation)
                    }
                    showVariationDialog.intValue = 0
                },
                viewModel<ObservationsViewModel>(),
                viewModel<ObservationsFormViewModel>(),
                viewModel<ObservationDeleteViewModel>(),
                token,
                fqdn,
                localOrden.getOrNull(editingObservationIndex.intValue)?.product?.id,
                observerItem == true,
                modifier = Modifier.fillMaxWidth(0.9f)
            )
        }

        // The id to delete depends on the dato. With dato "2" the dialog targets
        // deleteOrderItemId, for example item 15, and with "1" it targets firstOrderId, the whole
        // order.
        if (showVariationDialog.intValue == 3) {
            OrdenDelete(
                {
                    // This callback only resets the dialog mode and the delete target, restoring
                    // dato "1" so the next Cancelar targets the whole order again.
                    showVariationDialog.intValue = 0
                    deleteOrderItemId.value = null
                    currentObservationDato.value = "1"
                },
                {
                    // After a deletion the screen leaves the table, clears the view model and
                    // picks the message from the dato before resetting it. For example, dato "2"
                    // shows "Pedido eliminado con éxito".
                    onTableIdCleared()
                    cashViewModel.clearAll()
                    floatingMessageState.show(
                        message = if (currentObservationDato.value == "1") "Orden eliminada con éxito"
                        else "Pedido eliminado con éxito",
                        type = FloatingMessageType.Error
                    )
                    // These resets mirror the successful send path, and the delete target goes
                    // back to null with dato "1" afterwards.
                    referenceText.value = ""
                    isChecked.value = false
                    isVariationChecked.value = false
                    deleteOrderItemId.value = null
                    currentObservationDato.value = "1"
                    Log.d("MobileLayout", "Estado limpiado después de eliminar orden/item")
                },
                token,
                fqdn,
                if (currentObservationDato.value == "2") deleteOrderItemId.value else firstOrderId,
                currentObservationDato.value,
                modifier = Modifier
                    .fillMaxWidth(0.9f)
                    .height(700.dp)
            )
        }
    }
}
