/*
 * Builds the tablet portrait screen where a waiter takes an order, with a paged, filterable
 * product list on the left and the pending and already sent items of an order on the right.
 * Tapping a product goes through onFoodSelected, which runs a recipe stock check for set foods,
 * blocks unstocked foods when stock control is on, and otherwise adds the food to WaiterViewModel.
 * The chosen order comes from mode, orderIdText and the order_mozo flag, and that one choice
 * drives the right-hand list, the amounts and the delete dialog. Remembered boolean flags open the
 * delivery, observation, delete and error dialogs, which draw as overlays after the main column.
 * The plain functions further down read and write MutableState values outside composition, post
 * snackbar messages, handle product taps and fill a LazyListScope with an order list.
 */
package com.talsadex.talsadex_food.ui.waiter.order.teamSizeWaiter

import android.content.Context
import android.util.Log
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Person2
import androidx.compose.material.icons.filled.TableRestaurant
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import androidx.paging.compose.LazyPagingItems
import com.talsadex.talsadex_food.util.getSavedFqdn
import com.talsadex.talsadex_food.models.api.Category
import com.talsadex.talsadex_food.models.api.Foods
import com.talsadex.talsadex_food.models.api.LocalOrdenFood
import com.talsadex.talsadex_food.models.api.OrdenT
import com.talsadex.talsadex_food.ui.components.ErrorDialog
import com.talsadex.talsadex_food.ui.components.dialogs.FormDeliveryDialog
import com.talsadex.talsadex_food.ui.components.MessagePosition
import com.talsadex.talsadex_food.ui.components.MessageSnackbar
import com.talsadex.talsadex_food.ui.components.ObservationDialog
import com.talsadex.talsadex_food.ui.components.OrdenDelete
import com.talsadex.talsadex_food.ui.components.ProfileHeaderHorizontal
import com.talsadex.talsadex_food.ui.components.rememberMessageState
import com.talsadex.talsadex_food.ui.waiter.order.OrderStatusBar
import com.talsadex.talsadex_food.viewModel.CategoryViewModel
import com.talsadex.talsadex_food.viewModel.ConfigurationViewModel
import com.talsadex.talsadex_food.viewModel.ObservationDeleteViewModel
import com.talsadex.talsadex_food.viewModel.ObservationsFormViewModel
import com.talsadex.talsadex_food.viewModel.ObservationsViewModel
import com.talsadex.talsadex_food.viewModel.OrdenTViewModel
import com.talsadex.talsadex_food.viewModel.PreCuentaCashViewModel
import com.talsadex.talsadex_food.viewModel.RePrinterOrdenCashViewModel
import com.talsadex.talsadex_food.viewModel.RePrinterOrdenViewModel
import com.talsadex.talsadex_food.viewModel.RecetaStockViewModel
import com.talsadex.talsadex_food.viewModel.SalesmanViewModel
import com.talsadex.talsadex_food.viewModel.WaiterViewModel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.talsadex.talsadex_food.models.api.Configurations
import com.talsadex.talsadex_food.models.api.SalesmanT
import com.talsadex.talsadex_food.ui.components.MessageState
import com.talsadex.talsadex_food.ui.components.MessageType
import kotlinx.coroutines.CoroutineScope
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.ui.text.input.ImeAction
import com.talsadex.talsadex_food.ui.components.dropdown.SelectorTarjeta
import com.talsadex.talsadex_food.ui.components.empty.EmptyListMessage
import com.talsadex.talsadex_food.ui.components.loading.AppendLoadingState
import com.talsadex.talsadex_food.ui.components.loading.LoadingState
import com.talsadex.talsadex_food.util.sharedPreferences.GetAppPreferences
import androidx.paging.LoadState

/**
 * Composable entry for the screen. The caller owns navigation, the paging data, the search text
 * and the pending list localOrdenWaiter. This function keeps only dialog, selection and deletion
 * state in remember, so that state is lost when the screen leaves composition. mode "1" means the
 * order id comes from orderIdText rather than from the orders list.
 */
@Composable
fun TabletPortraitWaiter(
    onBack: () -> Unit,
    name: String?,
    navController: NavController,
    foodsPagingData: LazyPagingItems<Foods>,
    searchText: String,
    onSearch: (valor: String) -> Unit = {},
    categoryViewModel: CategoryViewModel,
    waiterViewModel: WaiterViewModel,
    deliveryText: String?,
    tableLabel: String?,
    mode: String?,
    orderIdText: String?,
    onTableIdCleared: () -> Unit,
    configurationViewModel: ConfigurationViewModel,
    localOrdenWaiter: List<LocalOrdenFood>,
    orders: List<OrdenT>? = null,
    ordenesTViewModel: OrdenTViewModel,
    selectedCategory: Category? = null,
    onCategorySelected: (Category?) -> Unit = {},
    salesmanViewModel: SalesmanViewModel,
    rePrinterOrdenCashViewModel: RePrinterOrdenCashViewModel,
    rePrinterOrdenViewModel: RePrinterOrdenViewModel,
    preCuentaCashViewModel: PreCuentaCashViewModel
){
    // The context is used for the token and domain lookups in the dialogs and is passed to
    // onFoodSelected for the set-food stock check.
    val context = LocalContext.current
    // This scope is tied to this composition and is cancelled when the screen leaves it. Set-food
    // checks and the error-dialog update are launched in it.
    val scope = rememberCoroutineScope()
    // viewModel() takes the instance from the nearest ViewModelStoreOwner, so the same
    // RecetaStockViewModel is returned on every recomposition.
    val recetaStockViewModel: RecetaStockViewModel = viewModel()

    // Set to true by the edit icon on a pending row, and set back to false on confirm, on dismiss
    // and on back.
    var showObservationDialog by remember { mutableStateOf(false) }
    // Passed to ObservationDialog as its starting text. It is set to "" each time the dialog is
    // opened, so the dialog always starts empty.
    var observationMessage by remember { mutableStateOf("") }
    // Posición del producto local al que se le agrega la observación
    var selectedFoodIndex by remember { mutableIntStateOf(-1) }
    // Opens FormDeliveryDialog. Only the ENVIAR button sets it, and only when there are pending
    // items and no send is in progress.
    var showFormDelivery by remember { mutableStateOf(false) }
    // Opens OrdenDelete. Both the ELIMINAR button and the per-item delete icon set it, and
    // documentType decides what gets deleted.
    var showDeleteOrden by remember { mutableStateOf(false) }
    // Raised from FormDeliveryDialog's error callback together with errorDialogMessage.
    var showErrorDialog by remember { mutableStateOf(false) }
    // Reset to "" after a successful deletion, together with the other order fields.
    var customerName by remember { mutableStateOf("") }
    var errorDialogMessage by remember { mutableStateOf("") }
    // Passed through to FormDeliveryDialog and reset to false after a deletion succeeds.
    var paymentReceipt by remember { mutableStateOf(false) }
    var showTicketImCashier by remember { mutableStateOf(true) }
    var showTicketImCocina by remember { mutableStateOf(true) }
    var showPreCuentaTicket by remember { mutableStateOf(true) }
    val canSplitOrders by waiterViewModel.dividirOrdenes
    // Delegated Compose State, so every flag below is read again on each recomposition. It is null
    // until the configuration loads, which is why each flag is read with a safe call and later
    // compared with true or false explicitly.
    val configurations by configurationViewModel.configurations
    // Passed to ObservationDialog as observerItemEnabled == true, so a null configuration turns
    // the feature off.
    val observerItemEnabled = configurations?.observer_item
    val reprint = configurations?.re_printer
    val cocinero = configurations?.print_pos_worker
    // Only an explicit true shows the ELIMINAR button. Null and false both hide it.
    val deleteMozo = configurations?.delete_mozo
    // Three-valued. In the order-id choice below, null follows the same path as false. In the
    // amount calculations, null follows the same path as true. The order selector row appears only
    // for an explicit false.
    val orderMozo = configurations?.order_mozo
    // Set by the order chips in the selector row. Tapping the already selected chip sets it back
    // to null.
    var selectedOrderId by remember { mutableStateOf<Int?>(null) }
    var selectedSalesmanId by remember { mutableStateOf<Int?>(null) }
    var showSalesmanDialog by remember { mutableStateOf(false) }
    val salesmanList by salesmanViewModel.salesman.observeAsState(emptyList())

    // Example: with mode "1" and orderIdText "42" the id is 42, and with orderIdText "abc"
    // toIntOrNull gives null. In any other mode, order_mozo false or null uses the chip choice.
    // When order_mozo is true, the first order's id is used, which is null for an empty or null
    // list.
    val selectedOrdenId = if (mode == "1") {
        orderIdText?.toIntOrNull()
    } else if (orderMozo != true) {
        selectedOrderId
    } else {
        orders?.firstOrNull()?.id
    }

    // Finds the order whose id equals selectedOrdenId. The result is null when orders is null,
    // when nothing matches, or when the id is null and no order has a null id.
    val selectedOrden = if (orderMozo == true) {
        orders?.find { it.id == selectedOrdenId }
    } else {
        orders?.find { it.id == selectedOrdenId }
    }

    // Estado centralizado para mensajes temporales con reutilización
    val messageState = rememberMessageState()

    // Holds the id of a sent item chosen with the delete icon. It goes back to null when the
    // delete dialog is dismissed or succeeds.
    var orderNumber by remember { mutableStateOf<Int?>(null) }
    // "1" makes OrdenDelete target the whole selected order and "2" a single item in orderNumber.
    // Both close paths restore "1", so a later ELIMINAR tap targets the order again.
    var documentType by remember { mutableStateOf("1") }
    // While this is true the ENVIAR button is disabled, which prevents a second send while one is
    // in progress.
    val isSendingOrder by waiterViewModel.isSendingOrder

    // Monto atendido según el modo y la orden seleccionada
    val attendedAmount = remember(orders, mode, selectedOrden, orderMozo, selectedOrderId) {
        // The remember keys decide when this is recomputed. Example for mode "1": items of
        // quantity 2 at price 3.5 and quantity 1 at price 10 give 2*3.5 + 1*10 = 17.0. If the
        // order or its items list is null, the result is 0.0.
        if (mode == "1") {
            selectedOrden?.orden_items?.sumOf { it.quantity.toDouble() * it.price.toDouble() } ?: 0.0
        } else if (orderMozo != false) {
            // When order_mozo is true or null, the amount over all orders comes from the view
            // model instead of the selected order.
            waiterViewModel.calculateAttendedAmount(orders)
        } else if (selectedOrderId != null && selectedOrden != null) {
            // With order_mozo false, an amount exists only after a chip is chosen and its order is
            // found in orders.
            selectedOrden.orden_items?.sumOf { it.quantity.toDouble() * it.price.toDouble() } ?: 0.0
        } else {
            // No order has been chosen yet, so nothing counts as attended.
            0.0
        }
    }
    // Reading .value here subscribes the screen to changes in the pending amount. It is also a
    // remember key, so totalAmount is recomputed whenever pending items are added or removed.
    val pendingAmount = waiterViewModel.pendingAmount.value
    // Total: lo ya pedido en la orden más lo pendiente por enviar
    val totalAmount = remember(orders, pendingAmount, mode, selectedOrden, orderMozo, selectedOrderId) {
        // Example: sent items summing to 17.0 plus a pending amount of 8.0 give a total of 25.0.
        // With no matching order, only the 8.0 remains.
        if (mode == "1") {
            (selectedOrden?.orden_items?.sumOf { it.quantity.toDouble() * it.price.toDouble() } ?: 0.0) +
                waiterViewModel.pendingAmount.value
        } else if (orderMozo != false) {
            // When order_mozo is true or null, the total for all orders is computed by the view
            // model.
            waiterViewModel.getTotalAmount(orders)
        } else if (selectedOrderId == null) {
            // Nothing is selected, so the total is just what is waiting to be sent.
            waiterViewModel.pendingAmount.value
        } else {
            (selectedOrden?.orden_items?.sumOf { it.quantity.toDouble() * it.price.toDouble() } ?: 0.0) +
                waiterViewModel.pendingAmount.value
        }
    }

    // RESETEAR ESTADO DE ENVÍO AL CARGAR LA PANTALLA
    LaunchedEffect(Unit) {
        // LaunchedEffect(Unit) runs once each time the screen enters composition, not on
        // recomposition. It clears a success message and a sending flag left over from an earlier
        // visit, which would otherwise keep ENVIAR disabled.
        waiterViewModel.resetSuccessMessage()
        waiterViewModel.resetSendingState() // Resetear estado de envío
    }

    // Effect para limpiar el mensaje después de su duración
    LaunchedEffect(messageState.currentMessage) {
        // The effect is keyed on the current message. A new message cancels the running delay and
        // starts a fresh one, so each message clears duration after it appears. A manual clear
        // makes the key null, and let then skips the delay.
        messageState.currentMessage?.let { message ->
            delay(message.duration)
            messageState.clearMessage()
        }
    }

    // Manejo del botón de retroceso
    BackHandler {
        // Pending items are cleared before navigating back, then every open dialog flag is reset.
        // As a result, one back press leaves the screen even while a dialog is showing.
        waiterViewModel.clearAll()
        onBack()
        showObservationDialog = false
        showFormDelivery = false
        showDeleteOrden = false
        showErrorDialog = false
    }

      // The Box stacks its children, so the snackbar and the dialog blocks after the main Column
      // draw on top of it in the order they are written.
      Box(modifier = Modifier
            .fillMaxSize()
            .background(Color(0xFFC4C3B9))) {
                        // The main column holds the header, the table row, the optional order
                        // selector and the two-pane row, which takes the remaining height through
                        // weight(1f).
                        Column(
                            modifier = Modifier.fillMaxSize(),
                        ) {
                            // Header
                            ProfileHeaderHorizontal(
                                mode = "Mozo",
                                icon = Icons.Default.Person2,
                                navcontroller = navController,
                                name = name ?: "",
                                onClicked = {

                                }
                            )
                            // The table card gets weight 1 and the release button weight 0.6, so
                            // after the 16dp spacer the card takes 1/1.6 of the remaining width
                            // and the button the rest.
                            Row(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(horizontal = 16.dp, vertical = 12.dp),
                                verticalAlignment = Alignment.CenterVertically,
                                horizontalArrangement = Arrangement.SpaceBetween
                            ) {
                                    // Mesa actual
                                Row(
                                    modifier = Modifier
                                        .weight(1f)
                                        .background(
                                            Color.White,
                                            shape = RoundedCornerShape(12.dp)
                                        )
                                        .padding(13.dp, 4.dp),
                                        verticalAlignment = Alignment.CenterVertically
                                ) {
                                        Box(
                                            modifier = Modifier.size(40.dp)
                                            .background(
                                                Color(0xFF073F68).copy(alpha = 0.1f),
                                                    CircleShape
                                                ),
                                                contentAlignment = Alignment.Center
                                            ) {
                                                Icon(
                                                Icons.Default.TableRestaurant,
                                                    contentDescription = "Mesa",
                                                    tint = Color(0xFF073F68),
                                                    modifier = Modifier.size(24.dp)
                                                )
                                            }

                                            Spacer(modifier = Modifier.width(16.dp))

                                        Column {
                                            Text(
                                                text = "Mesa Actual",
                                                color = Color.Gray,
                                                fontSize = 12.sp,
                                                fontWeight = FontWeight.Medium
                                            )
                                            // When no table label is passed, "No seleccionada" is
                                            // shown.
                                            Text(
                                                text = tableLabel ?: "No seleccionada",
                                                color = Color.Black,
                                                fontSize = 16.sp,
                                                fontWeight = FontWeight.Bold
                                            )
                                        }
                                    }
                                Spacer(modifier = Modifier.width(16.dp))
                                // Release navigates back through the caller and then clears all
                                // pending order state in the view model.
                                Button(
                                    onClick = {
                                        onBack()
                                        // Limpiar estado
                                        waiterViewModel.clearAll()
                                    },
                                    modifier = Modifier.height(48.dp).weight(0.6f),
                                    shape = RoundedCornerShape(12.dp),

                                    colors = ButtonDefaults.buttonColors(
                                        containerColor = Color(0xFF073F68)
                                    )
                                ) {
                                    Icon(
                                        Icons.Default.TableRestaurant,
                                        contentDescription = "LIBERAR MESA",
                                        modifier = Modifier.size(20.dp)
                                    )
                                    Spacer(modifier = Modifier.width(8.dp))
                                    Text(
                                        "LIBERAR",
                                        fontSize = 15.sp,
                                        fontWeight = FontWeight.Bold
                                    )

                                }
                            }

                            // Selector de orden cuando el mozo no trabaja con orden única
                            if (orderMozo == false && !orders.isNullOrEmpty()) {
                                // Shown only when order_mozo is explicitly false and there is at
                                // least one order. In that mode the waiter must pick the order
                                // that the list, the amounts and ELIMINAR act on.
                                Card(
                                    colors = CardDefaults.cardColors(containerColor = Color.White),
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .padding(16.dp, 4.dp),
                                    shape = RoundedCornerShape(12.dp)
                                ) {
                                    LazyRow(
                                        modifier = Modifier.padding(vertical = 12.dp, horizontal = 12.dp).fillMaxWidth(),
                                        horizontalArrangement = Arrangement.spacedBy(8.dp)
                                    ) {
                                        // Each chip compares its order id with selectedOrderId.
                                        // The tap toggles, so tapping the highlighted chip
                                        // deselects it and the amounts drop back to pending only.
                                        items(orders) { orden ->
                                            val isSelected = selectedOrderId == orden.id
                                            TextButton(
                                                onClick = {
                                                    selectedOrderId = if (isSelected) null else orden.id
                                                }
                                            ) {
                                                Text(
                                                    "Orden ${orden.id}",
                                                    fontSize = 14.sp,
                                                    color = if (isSelected) Color(0xFF073F68) else Color.Black,
                                                    fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Medium
                                                )
                                            }
                                        }
                                    }
                                }
                            }

                            // Productos y órdenes lado a lado
                            Row(
                                modifier = Modifier
                                    .weight(1f)
                                    .fillMaxWidth()
                                    .padding(horizontal = 16.dp, vertical = 8.dp)
                            ) {

                                // 1. SECCIÓN PRODUCTOS (Izquierda)
                                SectionProductListPortrait(
                                    foodsPagingData = foodsPagingData,
                                    searchText = searchText,
                                    onSearchTextChange = onSearch,
                                    category = selectedCategory,
                                    onSelectedCategoryChange = onCategorySelected,
                                    onProductClick = { food ->
                                        // Sets are checked against their recipe stock first; other
                                        // foods against the stock when stock control is on.
                                        onFoodSelected(scope, waiterViewModel, context, recetaStockViewModel,
                                            configurationViewModel.configurations, messageState, food)
                                    },
                                    categoryViewModel = categoryViewModel,
                                    modifier = Modifier.fillMaxSize().weight(0.4f),
                                    configurationViewModel = configurationViewModel
                                )
                                // The product pane has weight 0.4 and the orders pane weight 0.6,
                                // so after this spacer they split the row width 40/60.
                                Spacer(modifier = Modifier.width(16.dp))

                                // 2. SECCIÓN ORDENES (Derecha)
                                Column(
                                    modifier = Modifier
                                        .weight(0.6f)
                                    .fillMaxHeight()
                                    .background(
                                            Color(0xFF073F68),
                                                RoundedCornerShape(16.dp)
                                            )
                                        .padding(14.dp)
                                    ) {

                                        // Title row of the orders pane. SpaceBetween has only one
                                        // child here, so the title sits at the start.
                                        Row(
                                    modifier = Modifier.fillMaxWidth(),
                                    horizontalArrangement = Arrangement.SpaceBetween,
                                    verticalAlignment = Alignment.CenterVertically
                                        ) {

                                        Text(
                                                "Lista de órdenes",
                                                color = Color.White, fontSize = 20.sp,
                                                fontWeight = FontWeight.Bold
                                            )
                                            }

                                        // Gap between the pane title and the action card.
                                        Spacer(modifier = Modifier.height(16.dp))

                                        // The inner column fills the pane. Its LazyColumn takes
                                        // the height left after the action card and the status
                                        // bar.
                                        Column(
                                            modifier = Modifier.fillMaxSize()
                                        ) {
                                            // Botones de acción
                                            Card(
                                                modifier = Modifier
                                                    .fillMaxWidth()
                                                    .padding(bottom = 8.dp),
                                                shape = RoundedCornerShape(16.dp),
                                                colors = CardDefaults.cardColors(
                                                    containerColor = Color(0xFF073F68).copy(alpha = 0.3f)
                                                )
                                            ) {
                                                Row(
                                                    modifier = Modifier.fillMaxWidth().padding(12.dp),
                                                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                                                    verticalAlignment = Alignment.CenterVertically
                                                ) {
                                                    // Enabled only when no send is running and at least
                                                    // one pending item exists. The actual send happens
                                                    // inside FormDeliveryDialog.
                                                    Button(
                                                        onClick = { showFormDelivery = true },
                                                        enabled = !isSendingOrder && localOrdenWaiter.isNotEmpty(),
                                                        modifier = Modifier.weight(1f),
                                                        shape = RoundedCornerShape(12.dp),
                                                        colors = ButtonDefaults.buttonColors(
                                                            containerColor = Color.White,
                                                            contentColor = Color(0xFF073F68)
                                                        )
                                                    ) {
                                                        Text("ENVIAR", fontWeight = FontWeight.Bold)
                                                    }
                                                    // Visible only when deletion is allowed and an order
                                                    // id resolved above. documentType is still "1" here,
                                                    // so the dialog targets the whole order.
                                                    if (deleteMozo == true && selectedOrdenId != null) {
                                                        Button(
                                                            onClick = { showDeleteOrden = true },
                                                            modifier = Modifier.weight(1f),
                                                            shape = RoundedCornerShape(12.dp),
                                                            colors = ButtonDefaults.buttonColors(
                                                                containerColor = Color(0xFFE53935)
                                                            )
                                                        ) {
                                                            Text("ELIMINAR", fontWeight = FontWeight.Bold)
                                                        }
                                                    }
                                                }
                                            }

                                            // One scrollable list holds two sections: local items
                                            // not yet sent first, then the already sent items of
                                            // the selected order.
                                            LazyColumn(
                                                modifier = Modifier
                                                    .weight(1f)
                                                    .padding(horizontal = 2.dp)
                                                    .background(Color.White, RoundedCornerShape(5.dp))
                                            ) {
                                                // Productos pendientes de envío
                                                itemsIndexed(localOrdenWaiter) { index, ordenFood ->
                                                    Row(
                                                        modifier = Modifier
                                                            .fillMaxWidth()
                                                            .padding(horizontal = 12.dp, vertical = 8.dp),
                                                        verticalAlignment = Alignment.CenterVertically
                                                    ) {
                                                        // A null product shows an empty line instead of
                                                        // failing.
                                                        Text(
                                                            text = ordenFood.product?.description ?: "",
                                                            color = Color.Black,
                                                            fontSize = 14.sp,
                                                            modifier = Modifier.weight(1f)
                                                        )
                                                        // The row's index is stored so the dialog's confirm
                                                        // callback can update the observation of the same
                                                        // pending item.
                                                        IconButton(onClick = {
                                                            selectedFoodIndex = index
                                                            observationMessage = ""
                                                            showObservationDialog = true
                                                        }) {
                                                            // Opens the observation dialog for this pending
                                                            // item.
                                                            Icon(Icons.Default.Edit, contentDescription = "Observación")
                                                        }
                                                    }
                                                }
                                                // Productos ya enviados de la orden seleccionada
                                                items(selectedOrden?.orden_items.orEmpty()) { ordenItem ->
                                                    Row(
                                                        modifier = Modifier
                                                            .fillMaxWidth()
                                                            .padding(horizontal = 12.dp, vertical = 8.dp),
                                                        verticalAlignment = Alignment.CenterVertically
                                                    ) {
                                                        // Shows quantity and unit price. For example,
                                                        // quantity 2 and price 3.5 display as "2 x 3.5".
                                                        Text(
                                                            text = "${ordenItem.quantity} x ${ordenItem.price}",
                                                            color = Color.Black,
                                                            fontSize = 14.sp,
                                                            modifier = Modifier.weight(1f)
                                                        )
                                                        // Switching documentType to "2" and storing this
                                                        // item's id makes the delete dialog remove only this
                                                        // item instead of the whole order.
                                                        IconButton(onClick = {
                                                            orderNumber = ordenItem.id
                                                            documentType = "2"
                                                            showDeleteOrden = true
                                                        }) {
                                                            // Starts the single-item delete for this sent item.
                                                            Icon(Icons.Default.Delete, contentDescription = "Eliminar")
                                                        }
                                                    }
                                                }
                                            }

                                            // Receives the same three amounts computed above. The
                                            // pending amount is read again from the view model at
                                            // this point.
                                            OrderStatusBar(
                                                waiterViewModel.pendingAmount.value,
                                                attendedAmount,
                                                totalAmount,
                                                modifier = Modifier.padding(top = 8.dp),
                                            )
                                        }
                                    } // Cierre de Column de la segunda sección (la de órdenes)
                            } // Cierre de Row (contenedor de 2 secciones lado a lado)
                        }

                        // Placed at top center when the message asks for the top position,
                        // otherwise at bottom start. Passing null when there is no message lets
                        // the snackbar show nothing.
                        MessageSnackbar(
                            messageState.currentMessage,
                            { messageState.clearMessage() },
                            Modifier
                                .align(
                                    if (messageState.currentMessage?.position == MessagePosition.Top)
                                        Alignment.TopCenter
                                        else Alignment.BottomStart
                                )
                                .padding(16.dp)
                            )

                        // Diálogo de envío (deliveryInfo)
                        if (showFormDelivery) {
                            // The dialog gets the view model and the delivery text to send with.
                            // On success it clears pending state and navigates back. On failure it
                            // hands back an error string.
                            FormDeliveryDialog(
                                { showFormDelivery = false },
                                Modifier.fillMaxWidth(0.9f),
                                waiterViewModel,
                                deliveryText,
                                paymentReceipt,
                                {
                                    // State is cleared before navigating, so the next visit starts
                                    // with an empty pending list.
                                    waiterViewModel.clearAll()
                                    onBack()
                                },
                                { error ->
                                    scope.launch {
                                        // Stores the error text and raises the flag that shows
                                        // ErrorDialog below.
                                        errorDialogMessage = error
                                        showErrorDialog = true
                                    }
                                }
                            )
                        }

                        // Observaciones
                        if (showObservationDialog) {
                            // The token is read from the "app_prefs" preferences on every
                            // recomposition while the dialog is open. If no token is stored, an
                            // empty string is passed.
                            val token = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE).getString("token", "") ?: ""
                            // The domain comes from getSavedFqdn. A null result becomes an empty
                            // string.
                            val domain = getSavedFqdn(context) ?: ""
                            // The full-screen, half-transparent layer dims the screen behind the
                            // dialog and centers it.
                            Box(
                                modifier = Modifier
                                    .fillMaxSize()
                                    .background(Color.Black.copy(alpha = 0.5f)),
                                contentAlignment = Alignment.Center
                            ) {
                                // These view models are created inside the dialog branch.
                                // viewModel() stores them in the owner's ViewModelStore, so their
                                // state survives closing and reopening the dialog.
                                val observationsViewModel: ObservationsViewModel = viewModel()
                                val observationsFormViewModel: ObservationsFormViewModel = viewModel()
                                val observationDeleteViewModel: ObservationDeleteViewModel = viewModel()
                                // The product id uses getOrNull, so an index of -1 or an index
                                // past the end of a shrunken list gives null instead of throwing.
                                ObservationDialog(
                                    observationMessage,
                                    { showObservationDialog = false },
                                    { observation ->
                                        waiterViewModel.updateObservation(selectedFoodIndex, observation)
                                        // After the observation is stored, the text and index go
                                        // back to their empty values so the next dialog opening
                                        // starts clean.
                                        observationMessage = ""
                                        selectedFoodIndex = -1
                                        showObservationDialog = false
                                    },
                                    observationsViewModel,
                                    observationsFormViewModel,
                                    observationDeleteViewModel,
                                    token,
                                    domain,
                                    localOrdenWaiter.getOrNull(selectedFoodIndex)?.product?.id,
                                    observerItemEnabled == true,
                                    Modifier.fillMaxWidth(0.5f)
                                )
                            }
                        }

                        // The delete dialog is composed only while its flag is set. It reads the
                        // token and domain the same way as the observation dialog.
                        if (showDeleteOrden) {
                            val token = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE).getString("token", "") ?: ""
                            val domain = getSavedFqdn(context) ?: ""
                            // The first callback closes the dialog and restores the whole-order
                            // defaults. The second runs after a successful delete and clears the
                            // table, the pending items, the loaded orders and the customer fields.
                            OrdenDelete(
                                {
                                    showDeleteOrden = false
                                    orderNumber = null
                                    documentType = "1"
                                },
                                {
                                    // The table id is cleared first, then the pending items, then
                                    // the loaded orders, so the screen no longer points at the
                                    // deleted order.
                                    onTableIdCleared()
                                    waiterViewModel.clearAll()
                                    ordenesTViewModel.clearOrdentT()
                                    customerName = ""
                                    paymentReceipt = false
                                    orderNumber = null
                                    documentType = "1"
                                    Log.d("MobileLayout", "Estado limpiado después de eliminar orden/item")
                                },
                                token,
                                domain,
                                if (documentType == "2") {
                                    // Example: after tapping delete on item 7 of order 42,
                                    // documentType is "2", so 7 is sent and not 42.
                                    orderNumber
                                } else {
                                    // For a whole-order delete, the id resolved from mode and
                                    // order_mozo is used.
                                    selectedOrdenId
                                },
                                documentType,
                                Modifier.fillMaxWidth(0.9f)
                            )
                        }

                        // Shows the last error text received from the delivery dialog.
                        if (showErrorDialog) {
                            ErrorDialog(
                                "Error al enviar orden",
                                errorDialogMessage,
                                modifier = Modifier.fillMaxWidth(0.7f)
                            )
                        }
                    }
    }

// ============================================================
// LECTURA DE ESTADOS (no-composables)
// ============================================================

private fun isFirstFlagSet(state: MutableState<Boolean>) = state.value
/**
 * These are thin setters over MutableState, so plain functions can open and close dialogs. Writing
 * value recomposes every reader. The ordinal in the name has no meaning of its own. In
 * handleBackPress the first pair stands for the observation dialog.
 */
fun setFirstFlag(state: MutableState<Boolean>, v: Boolean) { state.value = v }

private fun isSecondFlagSet(state: MutableState<Boolean>) = state.value
/**
 * In handleBackPress the second pair stands for showMenu.
 */
fun setSecondFlag(state: MutableState<Boolean>, v: Boolean) { state.value = v }

private fun isThirdFlagSet(state: MutableState<Boolean>) = state.value
/**
 * In handleBackPress the third pair stands for the checkout dialog.
 */
fun setThirdFlag(state: MutableState<Boolean>, v: Boolean) { state.value = v }

private fun isFourthFlagSet(state: MutableState<Boolean>) = state.value
/**
 * The fourth pair stands for the delivery error dialog, both in handleBackPress and in
 * onDeliveryError.
 */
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
/**
 * Reads the stored item position. onObservationChanged treats -1 as "no item selected".
 */
private fun readObservationIndex(state: MutableIntState) = state.intValue
private fun readObservationText(state: MutableState<String>) = state.value
private fun readErrorMessage(state: MutableState<String>) = state.value
fun readNoteText(state: MutableState<String>) = state.value
/**
 * populateOrderList reads lastItemId through this function. A null value keeps the totals hidden
 * when the order is not registered.
 */
fun readSelectedId(state: MutableState<Int?>) = state.value
fun readSalesman(state: MutableState<SalesmanT?>) = state.value
fun setErrorMessage(state: MutableState<String>, v: String) { state.value = v }
fun setObservation(state: MutableState<String>, v: String) { state.value = v }
/**
 * Returns the loaded configuration, or null before it loads. onFoodSelected relies on this and
 * reads sales_stock with a safe call.
 */
fun readConfigurations(state: State<Configurations?>) = state.value
fun setCurrentObservation(state: MutableState<String>, v: String) { state.value = v }
fun setCurrentProductIndex(state: MutableIntState, v: Int) { state.intValue = v }
fun setShowObservationDialog(state: MutableState<Boolean>, v: Boolean) { state.value = v }
fun dividirOrdenesChecked(state: State<Boolean>) = state.value

/**
 * Adds a set food (is_set == 1) once its recipe stock check (GET receta/check/{item id}) passes,
 * else shows the server's message.
 */
fun addFoodSetItems(
    context: Context,
    recetaStockViewModel: RecetaStockViewModel,
    food: Foods,
    model: WaiterViewModel,
    configuration: State<Configurations?>,
    messageState: MessageState
) {
    // Token and domain come from GetAppPreferences. A missing value becomes an empty string rather
    // than null.
    val token = GetAppPreferences.getSavedToken(context) ?: ""
    val fqdn = GetAppPreferences.getSavedFqdn(context) ?: ""
    // The item id is sent as a string. The product is added only inside the callback, so nothing
    // is added until the check reports back.
    recetaStockViewModel.recetaStock(token, fqdn, food.item.id.toString()) { ok, message ->
        if (ok) {
            // Reached only when the check reports ok. The confirmation repeats the message used
            // for non-set foods.
            model.addProduct(food)
            // take(30) shortens long names. For example, a 45-character description shows only its
            // first 30 characters before "agregado ✓".
            showMessage(messageState, "${food.description.take(30)} agregado ✓", MessageType.Success)
        } else {
            // The server's message is shown as an error, and nothing is added to the order.
            showMessage(messageState, message, MessageType.Error)
        }
    }
}

// ============================================================
// MENSAJES
// ============================================================

fun showMessage(
    state: MessageState,
    message: String,
    type: MessageType = MessageType.Neutral
) {
    // Sets the state's current message. The screen's LaunchedEffect then clears it after the
    // message's duration.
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
    // Closes at most one thing per press, in fixed priority order: observation dialog, menu,
    // checkout, delivery error. Example: with both the menu and checkout open, one press closes
    // only the menu. Only when all four are closed does it clear the model and call onCleared.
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
    // A food whose unit type id equals "ZZ" skips the stock rule below.
    val manip = food.item.unit_type_id == "ZZ"
    // The branches are tried in order. Example: a set food with stock 0 still goes to the recipe
    // check, because the first branch wins. A non-set food with stock 0 and sales_stock true is
    // rejected. The same food with stock 0.5 is added.
    when {
        // Set foods are never checked against their own stock field. Their availability comes from
        // the recipe check, started in the screen's scope.
        food.item.is_set == 1 -> scope.launch {
            addFoodSetItems(
                context, recetaStockViewModel, food,
                model, configuration, messageState
            )
        }
        // The negated comparison also rejects a stock that converts to NaN, because NaN > 0.0 is
        // false. When sales_stock is false or the configuration is not yet loaded, stock is
        // ignored.
        !manip && readConfigurations(configuration)?.sales_stock == true
                && !(food.stock.toDouble() > 0.0) ->
            showMessage(messageState, "No hay stock disponible", MessageType.Error)
        else -> {
            // The food is added first, and then the confirmation is shown with the name cut to 30
            // characters.
            model.addProduct(food)
            showMessage(
                messageState,
                "${food.description.take(30)} agregado ✓",
                MessageType.Success
            )
        }
    }
}

/**
 * Shows a success message, resets the view model's sending state so sending can run again, and
 * then lets the caller clear its order id.
 */
private fun onDeliverySent(
    model: WaiterViewModel,
    onClearOrderId: () -> Unit,
    messageState: MessageState
) {
    showMessage(messageState, "Orden de delivery enviada correctamente", MessageType.Success)
    model.resetSendingState()
    onClearOrderId()
}

/**
 * Shows the delivery error dialog for three seconds, then clears the message and returns the user
 * to the form. The delayed part runs in the given scope, so it stops if that scope is cancelled
 * before the three seconds pass.
 */
private fun onDeliveryError(
    scope: CoroutineScope,
    errorMessage: MutableState<String>,
    showDeliveryErrorDialog: MutableState<Boolean>,
    onNavigateBackToForm: () -> Unit,
    message: String
) {
    // The message is stored before the flag is raised, so the dialog never shows an empty text.
    setErrorMessage(errorMessage, message)
    setFourthFlag(showDeliveryErrorDialog, true)
    scope.launch {
        // Example: an error at time t keeps the dialog until t+3s. Then onNavigateBackToForm runs.
        delay(3000)
        setFourthFlag(showDeliveryErrorDialog, false)
        setErrorMessage(errorMessage, "")
        onNavigateBackToForm()
    }
}

/**
 * Keeps the typed observation and writes it into the model only when an item index is stored. It
 * then closes the dialog either way.
 */
private fun onObservationChanged(
    model: WaiterViewModel,
    observation: MutableState<String>,
    observationIndex: MutableIntState,
    showAddObservationDialog: MutableState<Boolean>,
    newObservation: String
) {
    setObservation(observation, newObservation)
    // An index of -1 means no pending item was chosen, so the model is not touched.
    if (readObservationIndex(observationIndex) != -1) {
        model.updateObservation(readObservationIndex(observationIndex), newObservation)
    }
    setFirstFlag(showAddObservationDialog, false)
}

// ============================================================
// LISTA DEL PEDIDO
// ============================================================

private fun LazyListScope.populateOrderList(
    keysOrderItems: List<LocalOrdenFood>,
    couterVouchers: List<OrdenT>?,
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
    showExpandedDiscount: MutableState<Int?>,
    showExpandedCardDiscount: MutableState<String>,
    showExpandedCounterVoucher: MutableState<Boolean>
) {
    // Header
    item {
        // The header row is built from the current pending items and the view model's
        // dividirOrdenes state.
        TabletPortraitWaiterItemContent(
            configurationViewModel, model,
            context, keysOrderItems, model.dividirOrdenes
        ).Content()
    }

    // Lista de items del pedido
    items(keysOrderItems.size) { index ->
        TabletPortraitWaiterItemsContent(
            keysOrderItems, model, messageState,
            note, observationIndex, showAddObservationDialog
        ).Content(index)
    }

    // Sección de vouchers / pedidos pendientes de pago
    if (keysOrderItems.isEmpty()) {
        // With no pending items, existing orders are listed under "Mis órdenes".
        if (couterVouchers?.isNotEmpty() == true) {
            item { Text("Mis órdenes", fontSize = 20.sp, fontWeight = FontWeight.Bold, modifier = Modifier.padding(8.dp)) }
        }
    }

    if (keysOrderItems.isNotEmpty()) {
        // With pending items present, existing orders are listed under "Otras órdenes" instead, so
        // exactly one of the two headings appears when vouchers exist.
        if (couterVouchers?.isNotEmpty() == true) {
            item { Text("Otras órdenes", fontSize = 20.sp, fontWeight = FontWeight.Bold, modifier = Modifier.padding(8.dp)) }
        }
    }

    // Totales
    val shouldShowTotals = (isRegisted == true && orderT != null)
            || (isRegisted == false && readSelectedId(lastItemId) != null && orderT != null)

    // Example: isRegisted true with an order shows totals. isRegisted false shows them only if
    // lastItemId is set and an order exists. A null isRegisted never shows them.
    if (shouldShowTotals) {
        if (couterVouchers?.isNotEmpty() == true) {
            item {
                // The !! holds because shouldShowTotals is true only when orderT is not null.
                Text("Detalle de la orden #${orderT!!.id}", fontSize = 18.sp, fontWeight = FontWeight.Bold, modifier = Modifier.padding(8.dp))
            }
        }

        // Items de pedidos pendientes registrados
        items(orderT!!.orden_items.size) { index ->
            TabletPortraitWaiterItem(
                orderT, configurationViewModel,
                showExpandedDiscount,
                showExpandedCardDiscount,
                showExpandedCounterVoucher
            )(this, index)
        }
    }
}

/**
 * Product section of the tablet portrait waiter screen, holding the
 * category selector, the search field and the product list.
 */
@Composable
fun SectionProductListPortrait(
    foodsPagingData: LazyPagingItems<Foods>,
    searchText: String,
    onSearchTextChange: (String) -> Unit,
    category: Category?,
    onSelectedCategoryChange: (Category?) -> Unit,
    onProductClick: (Foods) -> Unit,
    configurationViewModel: ConfigurationViewModel,
    categoryViewModel: CategoryViewModel,
    modifier: Modifier = Modifier
) {
    // Observar categorías (para mostrar SelectorTarjeta)
    val categoriesList: List<Category> by categoryViewModel.categories.observeAsState(initial = emptyList())
    // Categories whose name contains "INSUMOS" in any letter case are hidden from the selector.
    // Because of the remember key, the filter runs again only when the observed list changes.
    val displayedCategories = remember(categoriesList) {
        categoriesList.filter { !it.name.contains("INSUMOS", ignoreCase = true) }
    }
    // The "Todas las categorías" entry always comes first and stands for having no category
    // filter.
    val optionsForProductCat = remember(displayedCategories) { listOf("Todas las categorías") + displayedCategories.map { it.name } }
    // A null category shows the "all categories" entry as selected.
    val selectedCategoryNameState = remember(category) { category?.name ?: "Todas las categorías" }

    // Fills the space the caller's modifier gives it, here 40% of the row width.
    Column(
        modifier.fillMaxSize().background(color = Color.White, shape = RoundedCornerShape(12.dp)).padding(8.dp, 12.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = "Productos",
            modifier = Modifier.padding(bottom = 16.dp),
            color = Color(0xFF073F68),
            fontSize = 20.sp,
            fontWeight = FontWeight.Bold
        )
        Box(
            modifier = Modifier
                .fillMaxWidth().padding(bottom = 16.dp),
            contentAlignment = Alignment.TopStart
        ) {
            // The chosen name is mapped back to a Category. The "all" entry gives null. With
            // duplicate names, find returns the first match. A name not found also gives null.
            SelectorTarjeta(
                label = "Categorías",
                selected = selectedCategoryNameState,
                options = optionsForProductCat,
                onSelected = { nuevaCategoriaNombre ->
                    val cat = if (nuevaCategoriaNombre != "Todas las categorías") displayedCategories.find { it.name == nuevaCategoriaNombre } else null
                    onSelectedCategoryChange(cat)
                },
                modifier = Modifier.fillMaxWidth()
            )
        }
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(bottom = 16.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Every keystroke is sent to the caller through onSearchTextChange. The keyboard's
            // Search action does nothing extra.
            OutlinedTextField(
                value = searchText,
                onValueChange = onSearchTextChange,
                modifier = Modifier.fillMaxWidth(),
                singleLine = true,
                placeholder = { Text("Buscar") },
                leadingIcon = { Icon(Icons.Default.Search, contentDescription = null) },
                trailingIcon = {
                    if (searchText.isNotEmpty()) {
                        // The clear button appears only when there is text, and it sends an empty
                        // string through the same callback.
                        IconButton(onClick = { onSearchTextChange("") }) {
                            Text("x")
                        }
                    }
                },
                shape = RoundedCornerShape(12.dp),
                colors = OutlinedTextFieldDefaults.colors(
                    focusedTextColor = Color.Black,
                    unfocusedTextColor = Color.Black,
                    cursorColor = Color(0xFF073F68),
                    focusedBorderColor = Color(0xFF073F68),
                    unfocusedBorderColor = Color.Gray,
                    focusedLabelColor = Color(0xFF073F68),
                    unfocusedLabelColor = Color(0xFF073F68).copy(alpha = 0.7f)
                ),
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                keyboardActions = KeyboardActions(onSearch = {
                })
            )
        }
        // The clear-filter action resets both the search and the category, so the list goes back
        // to all products.
        ProductListWithStatesWaiterPortrait(
            foodsPagingData = foodsPagingData,
            searchText = searchText,
            category = category,
            onProductClick = onProductClick,
            onClearFilter = {
                onSearchTextChange("");
                onSelectedCategoryChange(null)
            },
            onRetry = { foodsPagingData.refresh() },
            configurationViewModel = configurationViewModel
        )
    }
}

// ✅ Version avec gestion visuelle des états (loading, error, empty)
@Composable
fun ProductListWithStatesWaiterPortrait(
    foodsPagingData: LazyPagingItems<Foods>,
    searchText: String,
    category: Category?,
    onProductClick: (Foods) -> Unit,
    onClearFilter: () -> Unit,
    onRetry: () -> Unit,
    configurationViewModel: ConfigurationViewModel
) {


    // Products and all state rows share one lazy list. The state rows are added after the items,
    // so they appear below any loaded products.
    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .padding(horizontal = 8.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {

        // One row per loaded or placeholder position that the paging data reports. Each index is
        // passed to the item object's invoke.
        items(count = foodsPagingData.itemCount) { index ->
            with(ProductListWithStatesWaiterPortraitItem(foodsPagingData, configurationViewModel, onProductClick)) { invoke(index) }
        }

        // The load state is read while the list content is built, so every change of paging state
        // rebuilds these rows.
        val loadState = foodsPagingData.loadState
        val isRefreshing = loadState.refresh is LoadState.Loading
        val isAppending = loadState.append is LoadState.Loading
        val hasRefreshError = loadState.refresh is LoadState.Error
        // Empty means no items and a refresh that has finished. Example: during the first refresh
        // the count is 0 but the state is Loading, so no empty message flashes before data
        // arrives.
        val isEmpty = foodsPagingData.itemCount == 0 && loadState.refresh is LoadState.NotLoading

        // Loading complet
        if (isRefreshing) {
            // A full-list spinner is shown while a refresh is running.
            item { LoadingState() }
        }

        // Erreur
        if (hasRefreshError) {
            // On a refresh error this row offers a retry, which calls refresh on the paging data.
            item { with(ProductListWithStatesWaiterPortraitErrorItem(onRetry)) { invoke() } }
        }

        // Vide avec filtre
        if (isEmpty && (searchText.isNotEmpty() || category != null)) {
            // The empty-with-filter row is shown when a search or a category narrowed the results
            // to nothing. It offers to clear both filters.
            item { with(ProductListWithStatesWaiterPortraitEmptyItem(searchText, category, onClearFilter)) { invoke() } }
        }

        // Vide sans filtre
        if (isEmpty && searchText.isEmpty() && category == null) {
            // Shown only when no filter is set, so this row and the filtered-empty row never
            // appear together.
            item { EmptyListMessage("productos") }
        }

        // Pagination (bas de liste)
        if (isAppending) {
            // While the next page loads, a small spinner is added at the bottom of the list.
            item { AppendLoadingState() }
        }
    }
}
