/*
 * Renders the waiter's order screen for one table as a Compose function. It combines the unsent
 * local items, the server orders passed in as ordenesT, and a cart side panel. Configuration flags
 * from ConfigurationViewModel decide which order is current, whether the order picker and delete
 * buttons appear, and how the attended and total amounts are summed. All UI state lives in
 * remembered values inside the function. The cart panel, snackbar and dialogs are stacked in one
 * Box, so later children draw above earlier ones. Sending a delivery or deleting a whole order
 * leaves the screen, while deleting a single item reloads ordenesT for the table and stays.
 */
package com.talsadex.talsadex_food.ui.waiter.order.teamSizeWaiter

import android.content.Context
import android.util.Log
import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.core.EaseInOut
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Person2
import androidx.compose.material.icons.filled.TableRestaurant
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.talsadex.talsadex_food.util.getSavedFqdn
import com.talsadex.talsadex_food.models.api.LocalOrdenFood
import com.talsadex.talsadex_food.models.api.OrdenT
import com.talsadex.talsadex_food.models.api.SalesmanT
import com.talsadex.talsadex_food.ui.components.textFields.AutoScrollingTextSimple
import com.talsadex.talsadex_food.ui.components.DraggableFloatingCartButton
import com.talsadex.talsadex_food.ui.components.ErrorDialog
import com.talsadex.talsadex_food.ui.components.dialogs.FormDeliveryDialog
import com.talsadex.talsadex_food.ui.components.loading.LoadingDataCard
import com.talsadex.talsadex_food.ui.components.MessagePosition
import com.talsadex.talsadex_food.ui.components.MessageSnackbar
import com.talsadex.talsadex_food.ui.components.MessageType
import com.talsadex.talsadex_food.ui.components.ObservationDialog
import com.talsadex.talsadex_food.ui.components.OrdenDelete
import com.talsadex.talsadex_food.ui.components.ProfileHeaderHorizontal
import com.talsadex.talsadex_food.ui.components.rememberMessageState
import com.talsadex.talsadex_food.ui.waiter.WaiterCartPanel
import com.talsadex.talsadex_food.ui.waiter.order.OrderStatusBar
import com.talsadex.talsadex_food.viewModel.ConfigurationViewModel
import com.talsadex.talsadex_food.viewModel.FoodsViewModel
import com.talsadex.talsadex_food.viewModel.ItemTablesViewModel
import com.talsadex.talsadex_food.viewModel.OrdenTViewModel
import com.talsadex.talsadex_food.viewModel.PreCuentaCashViewModel
import com.talsadex.talsadex_food.viewModel.RePrinterOrdenCashViewModel
import com.talsadex.talsadex_food.viewModel.RePrinterOrdenViewModel
import com.talsadex.talsadex_food.viewModel.SalesmanViewModel
import com.talsadex.talsadex_food.viewModel.WaiterViewModel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Builds the screen entirely from its parameters. messageText serves as the table id for delivery
 * sending and for reloading orders. orderType "1" together with orderIdText picks an order
 * directly, and onTableIdCleared is called only after a whole order is deleted. Beyond remembered
 * values the function keeps no state, so each recomposition recomputes the current order and the
 * amounts from ordenesT, localOrdenWaiter and the configuration.
 */
@Composable
fun MobileWaiter(
    navController: NavController,
    title: String?,
    onBack: () -> Unit,
    messageText: String?,
    tableName: String?,
    orderType: String?,
    orderIdText: String?,
    onTableIdCleared: () -> Unit,
    itemTablesViewModel: ItemTablesViewModel,
    waiterViewModel: WaiterViewModel,
    localOrdenWaiter: List<LocalOrdenFood>,
    configurationViewModel: ConfigurationViewModel,
    ordenesT: List<OrdenT>? = null,
    ordenesTViewModel: OrdenTViewModel,
    salesmanViewModel: SalesmanViewModel,
    rePrinterOrdenCashViewModel: RePrinterOrdenCashViewModel,
    rePrinterOrdenViewModel: RePrinterOrdenViewModel,
    preCuentaCashViewModel: PreCuentaCashViewModel,
    foodsViewModel: FoodsViewModel


) {
    // The context is needed further down to read SharedPreferences and the saved server address
    // for the observation and delete dialogs.
    val context = LocalContext.current
    // While this is null, every configuration flag below is null too, and the later when branches
    // treat null differently depending on whether they compare with true or with false.
    val configurations = configurationViewModel.configurations.value
    val coroutineScope = rememberCoroutineScope()
    var showObservation by remember { mutableStateOf(false) }
    var observationText by remember { mutableStateOf("") }
    // The value -1 means no local item has been tapped. In that case the observation save skips
    // updateObservation, and the dialog's itemId resolves to null through getOrNull.
    var selectedItemIndex by remember { mutableIntStateOf(-1) }
    // One flag drives the panel, the dim scrim and the floating cart button together, so the three
    // always change at once.
    var showCartPanel by remember { mutableStateOf(false) }
    var showDeliveryForm by remember { mutableStateOf(false) }
    var showOrdenDelete by remember { mutableStateOf(false) }
    var showErrorDialog by remember { mutableStateOf(false) }
    var searchText by remember { mutableStateOf("") }
    var errorMessage by remember { mutableStateOf("") }
    var deliveryLoading by remember { mutableStateOf(false) }
    var showPanelA by remember { mutableStateOf(true) }
    var showPanelB by remember { mutableStateOf(true) }
    var showPanelC by remember { mutableStateOf(true) }
    // Holds the id the waiter tapped in the order picker; it only drives selection when order_mozo
    // is not true.
    var selectedOrdenId by remember { mutableStateOf<Int?>(null) }
    // Delegated from view model state, so the "Nueva orden" header switches to its divided label
    // as soon as the flag changes.
    val dividirOrdenes by waiterViewModel.dividirOrdenes


    // These flags are nullable Booleans and are always compared with true or false explicitly. A
    // null value passes a != true check but fails both == true and == false checks.
    val observerItem = configurations?.observer_item
    val reImprimirPreCueta = configurations?.re_printer
    val reImprimirPreCuetaCash = configurations?.print_pos_worker
    val deleteMozo = configurations?.delete_mozo
    val orderMozo = configurations?.order_mozo

    // While a send is in flight this disables the Delivery button.
    val sendingOrder by waiterViewModel.isSendingOrder
    // Backed by LiveData, so it starts as false until ordenesTViewModel publishes a value; it
    // controls the loading overlay further down.
    val isLoading  by ordenesTViewModel.isLoading.observeAsState(initial = false)
    val salesmanList  by salesmanViewModel.salesman.observeAsState(emptyList())
    var selectedSalesman by remember { mutableStateOf<SalesmanT?>(null) }
    var showSalesmanDialog by remember { mutableStateOf(false) }

    // Picks the current order id in priority order. With orderType "1" and orderIdText "42" the
    // result is 42 whatever the flags say, and "abc" gives null. Otherwise, when order_mozo is
    // false or missing, the tapped selectedOrdenId is used. When order_mozo is true, the first
    // server order's id is used, or null if ordenesT is null.
    val selectedOrderId = when {
        orderType == "1" -> orderIdText?.toIntOrNull()
        orderMozo != true -> selectedOrdenId
        orderMozo == true && ordenesT != null -> ordenesT.firstOrNull()?.id
        else -> null
    }
    // Both branches look up the same id, so currentOrder is null whenever no order in ordenesT
    // matches selectedOrderId, and also when ordenesT itself is null.
    val currentOrder = if (orderMozo != true) {
        ordenesT?.firstOrNull { it.id == selectedOrderId }
    } else {
        ordenesT?.firstOrNull { it.id == selectedOrderId }
    }

    // Holds the single message shown by the snackbar; both showMessage and the auto-clear effect
    // below go through this state.
    val messageState = rememberMessageState()
    // ordenIdForDelete and deleteAction are set together by an item's delete button and reset
    // together when the delete dialog is dismissed. The value "1" is their resting state, in which
    // the whole selected order is targeted.
    var ordenIdForDelete by remember { mutableStateOf<Int?>(null) }
    var deleteAction by remember { mutableStateOf("1") }

    // Sums quantity times price over the relevant server items, recomputing only when a listed key
    // changes; items 2 x 3.5 and 1 x 10.0 give 7.0 + 10.0 = 17.0. With orderType "1" only the
    // current order counts, and with order_mozo true or null the view model sums across all of
    // ordenesT. With order_mozo false only a tapped order counts, and any other case yields 0.0.
    val attendedAmount = remember(ordenesT, orderType, currentOrder, orderMozo, selectedOrdenId) {
        when {
            orderType == "1" -> currentOrder?.orden_items?.fold(0.0) { acc, item ->
                acc + (item.quantity.toDouble() * item.price.toDouble())
            } ?: 0.0

            // The != false check also matches a null flag, so until configuration arrives the view
            // model's all-orders sum is used.
            orderMozo != false -> waiterViewModel.calculateAttendedAmount(ordenesT)

            selectedOrdenId != null && currentOrder != null -> {
                currentOrder.orden_items?.fold(0.0) { acc, item ->
                    acc + (item.quantity.toDouble() * item.price.toDouble())
                } ?: 0.0
            }

            else -> 0.0
        }
    }

    // Reading .value during composition makes the screen recompose on pending changes, and the
    // value feeds the remember keys of totalAmount.
    val pendingAmount = waiterViewModel.pendingAmount.value

    // Adds the not-yet-sent pending amount to the attended items: a current order worth 17.0 with
    // 5.0 pending gives 22.0. With order_mozo true or null the figure comes from getTotalAmount
    // over all orders. With order_mozo false and nothing tapped it is just the pending amount.
    val totalAmount = remember(ordenesT, pendingAmount, orderType, currentOrder, orderMozo, selectedOrdenId) {
        when {
            orderType == "1" -> {
                (currentOrder?.orden_items?.fold(0.0) { acc, item ->
                    acc + (item.quantity.toDouble() * item.price.toDouble())
                } ?: 0.0) + waiterViewModel.pendingAmount.value
            }

            orderMozo != false -> waiterViewModel.getTotalAmount(ordenesT)

            selectedOrdenId == null -> waiterViewModel.pendingAmount.value

            else -> {
                // Productos de la orden seleccionada + pendiente
                (currentOrder?.orden_items?.fold(0.0) { acc, item ->
                    acc + (item.quantity.toDouble() * item.price.toDouble())
                } ?: 0.0) + waiterViewModel.pendingAmount.value
            }
        }
    }



    // Keyed on Unit, so it runs once when the screen enters composition. It clears the success
    // message and sending flag that an earlier visit may have left in the shared view model.
    LaunchedEffect(Unit) {
        waiterViewModel.resetSuccessMessage() // ⚠️ Arran la alerta anterior
        waiterViewModel.resetSendingState()
    }

    // Restarts whenever the shown message changes, which cancels the previous delay. Each message
    // therefore stays for its own duration, and an older timer never clears a newer message early.
    LaunchedEffect(messageState.currentMessage) {
        messageState.currentMessage?.let { message ->
            delay(message.duration)
            messageState.clearMessage()
        }
    }
    // Each back press closes one overlay, in this fixed priority, with the cart panel checked
    // last. Only when nothing is open is the view model cleared and onBack called.
    BackHandler {
        when {
            showObservation -> showObservation = false
            showDeliveryForm -> showDeliveryForm = false
            showOrdenDelete -> showOrdenDelete = false
            showErrorDialog -> showErrorDialog = false
            showCartPanel -> showCartPanel = false
            else -> {
                waiterViewModel.clearAll()
                onBack()
            }
        }
    }

    // Función para mostrar mensajes
    fun showMessage(
        text: String,
        type: MessageType = MessageType.Neutral
    ) {
        // Wraps messageState so the callbacks below pass only text and an optional type, which is
        // Neutral when omitted.
        messageState.showMessage(
            message = text,
            type = type
        )
    }


    // Children of this Box are drawn in declaration order. The scrim, cart panel, cart button,
    // snackbar and dialogs declared after the main column therefore sit above it, with the error
    // dialog topmost.
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.TopStart


    ) {
        // Columna principal
        Column(
            modifier = Modifier
                .fillMaxSize()
        ) {
            // The empty trailing lambda gives the header no extra content or action.
            ProfileHeaderHorizontal("Mozo", Icons.Default.Person2, navController, title ?: "") {}

            // Cabecera horizontal (botones en una fila)
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 12.dp, vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.SpaceBetween
            ) {
                // Card Información Mesa
                Row(
                    modifier = Modifier
                        .weight(1f)
                        .background(Color.White, RoundedCornerShape(12.dp))
                        .padding(horizontal = 5.dp, vertical = 4.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start
                ) {
                    // A round, lightly tinted badge holds the table icon, using the same blue as
                    // the screen's buttons and panel.
                    Box(
                        modifier = Modifier
                            .size(40.dp)
                            .background(
                                color = Color(0xFF073F68).copy(alpha = 0.1f),
                                shape = CircleShape
                            ),
                        contentAlignment = Alignment.Center
                    ) {
                        Icon(
                            imageVector = Icons.Default.TableRestaurant,
                            contentDescription = "Mesa",
                            modifier = Modifier.size(24.dp),
                            tint = Color(0xFF073F68)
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

                        // When tableName is null, an empty string is shown instead.
                        AutoScrollingTextSimple(
                            text = tableName ?: "",
                            color = Color.Black,
                            fontWeight = FontWeight.Bold,
                            fontSize = 16.sp
                        )


                    }

                }
                Spacer(modifier = Modifier.width(16.dp))
                // Leaves the screen and clears the waiter view model, just as a back press does
                // when no overlay is open.
                Button(
                    onClick = {
                        onBack()
                        waiterViewModel.clearAll()
                    },

                    modifier = Modifier
                        .weight(0.8f)
                        .height(48.dp),
                    shape = RoundedCornerShape(12.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF073F68))
                ) {
                    Text(text = "Mesa")
                }


            }


            // The picker appears only when order_mozo is exactly false. With a null flag it stays
            // hidden while selection still routes through selectedOrdenId, so unless orderType is
            // "1" no order becomes current until configuration loads.
            if (orderMozo == false) {

                if (!ordenesT.isNullOrEmpty()) {
                    Card(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 12.dp, vertical = 4.dp),
                        shape = RoundedCornerShape(12.dp),
                        colors = CardDefaults.cardColors(containerColor = Color.White)
                    ) {
                        // Each tap stores that order's id and announces it. The selected order is
                        // drawn in the brand blue and the others in gray.
                        ordenesT.forEach { orden ->
                            Text(
                                text = "Orden #${orden.id}",
                                color = if (selectedOrdenId == orden.id) Color(0xFF073F68) else Color.Gray,
                                fontWeight = FontWeight.Bold,
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .clickable {
                                        selectedOrdenId = orden.id
                                        showMessage("Orden #${orden.id} seleccionada")
                                    }
                                    .padding(horizontal = 12.dp, vertical = 8.dp)
                            )
                        }
                    }

                }
            }

            // A blue rounded container holds the action card, the scrolling list and the status
            // bar, with the list taking the remaining height through its weight.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 12.dp, vertical = 8.dp)
                    .background(Color(0xFF073F68), RoundedCornerShape(12.dp))
            ) {
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                ) {
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(15.dp),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(
                            text = "Lista de órdenes",
                            color = Color.White,
                            fontSize = 20.sp,
                            fontWeight = FontWeight.Bold
                        )
                    }

                    Column(
                        modifier = Modifier
                            .fillMaxSize(),

                        ) {
                        // Card de acciones de la orden
                        Card(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(bottom = 8.dp),
                            shape = RoundedCornerShape(16.dp),
                            colors = CardDefaults.cardColors(containerColor = Color(0x81003366).copy(alpha = 0.7f))
                        ) {
                            Row(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(8.dp),
                                horizontalArrangement = Arrangement.SpaceBetween,
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                // Enabled only when there is at least one local item and no send
                                // in flight, so an empty cart cannot be sent as a delivery.
                                Button(
                                    onClick = { showDeliveryForm = true },
                                    enabled = !sendingOrder && localOrdenWaiter.isNotEmpty()
                                ) {
                                    Text(text = "Delivery")
                                }
                                // Deleting a whole order needs both the delete_mozo permission and
                                // a resolved order id. On this path deleteAction stays "1", so the
                                // dialog targets selectedOrderId.
                                if (deleteMozo == true && selectedOrderId != null) {
                                    Button(onClick = { showOrdenDelete = true }) {
                                        Text(text = "Eliminar")
                                    }
                                }
                            }
                        }

                        // LazyColumn
                        LazyColumn(
                            modifier = Modifier
                                .weight(1f)
                                .padding(horizontal = 10.dp)
                                .background(
                                    color = Color.White,
                                    shape = RoundedCornerShape(5.dp)
                                )
                        ) {
                            // This header item is always emitted, but it stays empty when there
                            // are no local items.
                            item {
                                if (localOrdenWaiter.isNotEmpty()) {
                                    Text(
                                        text = if (dividirOrdenes) "Nueva orden (dividida)" else "Nueva orden",
                                        fontSize = 20.sp,
                                        fontWeight = FontWeight.Bold,
                                        modifier = Modifier.padding(8.dp)
                                    )
                                }
                            }

                            // Tapping a local item remembers its index and opens the observation
                            // dialog for that item.
                            items(localOrdenWaiter.size) { index ->
                                val orden = localOrdenWaiter[index]
                                Row(
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .clickable {
                                            selectedItemIndex = index
                                            showObservation = true
                                        }
                                        .padding(8.dp),
                                    verticalAlignment = Alignment.CenterVertically
                                ) {
                                    // Only the product id is shown; a null product prints as
                                    // "Producto #null".
                                    Text(text = "Producto #${orden.product?.id}")
                                }
                            }


                            // Section headers depend on both lists: "Mis órdenes" appears when
                            // only server orders exist, and "Otras órdenes" when local items and
                            // server orders coexist. Neither appears when ordenesT is null or
                            // empty.
                            if (localOrdenWaiter.isEmpty() && !ordenesT.isNullOrEmpty()) {
                                item {
                                    Text(
                                        text = "Mis órdenes",
                                        fontSize = 20.sp,
                                        fontWeight = FontWeight.Bold,
                                        modifier = Modifier.padding(
                                            vertical = 8.dp,
                                            horizontal = 8.dp
                                        )
                                    )
                                }
                            }

                            if (localOrdenWaiter.isNotEmpty() && !ordenesT.isNullOrEmpty()) {
                                item {
                                    Text(
                                        text = "Otras órdenes",
                                        fontSize = 20.sp,
                                        fontWeight = FontWeight.Bold,
                                        modifier = Modifier.padding(
                                            vertical = 8.dp,
                                            horizontal = 8.dp
                                        )
                                    )
                                }
                            }


                            // Detail rows need a resolved currentOrder. With order_mozo true that
                            // is the first server order, with false only an explicitly tapped one,
                            // and with a null flag no detail is shown. Because currentOrder is a
                            // local val, the null check lets it be used without ?. inside this
                            // block.
                            if ( // Caso 1: Config true, mostrar todas las órdenes agrupadas
                                (orderMozo == true && currentOrder != null) ||
                                // Caso 2: Config false, mostrar solo una orden

                                (orderMozo == false && selectedOrdenId != null && currentOrder != null)
                            ) {
                                if (!ordenesT.isNullOrEmpty()) {
                                    item {
                                        Text(
                                            text = "Detalle de la orden #${currentOrder.id}",
                                            fontSize = 18.sp,
                                            fontWeight = FontWeight.Bold,
                                            modifier = Modifier.padding(8.dp)
                                        )
                                    }
                                }
                                // Adds one row per item of the current order.
                                items(currentOrder.orden_items.size) { index ->
                                    val item = currentOrder.orden_items[index]
                                    Row(
                                        modifier = Modifier
                                            .fillMaxWidth()
                                            .padding(8.dp),
                                        horizontalArrangement = Arrangement.SpaceBetween,
                                        verticalAlignment = Alignment.CenterVertically
                                    ) {
                                        // Quantity and price are printed as stored, for example "2
                                        // x 3.5".
                                        Text(text = "${item.quantity} x ${item.price}")
                                        // An item delete records the order id and switches
                                        // deleteAction to "2" before opening the dialog.
                                        // onOrderDeleted then takes the reload branch, and the
                                        // screen stays open.
                                        if (configurationViewModel.configurations.value?.delete_mozo == true) {
                                            TextButton(
                                                onClick = {
                                                    ordenIdForDelete = currentOrder.id
                                                    deleteAction = "2"
                                                    showOrdenDelete = true
                                                }
                                            ) {
                                                Text(text = "Eliminar")
                                            }
                                        }
                                    }
                                }
                            }

                        }

                        // Card de resumen (parte inferior)
                        OrderStatusBar(
                            waiterViewModel.pendingAmount.value,
                            attendedAmount,
                            totalAmount,
                            modifier = Modifier.padding(top = 1.dp)
                        )

                    }
                }
            }

        }

        // A dim scrim fades in and out over 300 ms alongside the panel, and tapping it closes the
        // panel.
        AnimatedVisibility(
            visible = showCartPanel,
            enter = fadeIn(animationSpec = tween(300, easing = EaseInOut)),
            exit = fadeOut(animationSpec = tween(300, easing = EaseInOut)),

            ) {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color.Black.copy(alpha = 0.4f))
                    .clickable { showCartPanel = false }
            )
        }

        // The panel is always composed and aligned to the end edge; its own showCartPanel
        // parameter decides whether it is visible.
        Box(
            modifier = Modifier
                .align(Alignment.CenterEnd)


        ) {
            // The panel only reports a close request; opening comes solely from the floating
            // button.
            WaiterCartPanel(
                showCartPanel = showCartPanel,
                onToggleCartPanel = { showCartPanel = false },
                waiterViewModel = waiterViewModel,
                foodsViewModel = foodsViewModel,
                itemTablesViewModel = itemTablesViewModel,
                configurationViewModel = configurationViewModel
            )
        }
        // Hidden while the panel is open, so the button and the panel never show at the same time.
        DraggableFloatingCartButton(
            visible = !showCartPanel,

            onCartClick = {
                showCartPanel = true
            },
            modifier = Modifier
                .align(Alignment.CenterEnd)
                .padding(end = 16.dp)

        )
        // Placed at the top when the message asks for Top, and at the bottom in every other case,
        // including when no message is shown.
        MessageSnackbar(
            message = messageState.currentMessage,
            onDismiss = { messageState.clearMessage() },
            modifier = Modifier
                .align(
                    if (messageState.currentMessage?.position == MessagePosition.Top) Alignment.TopCenter
                    else Alignment.BottomCenter
                )
                .padding(16.dp)
        )



        // Diálogo de formulario FormDelivery
        if (showDeliveryForm) {
            // Sends the local items for the table whose id is messageText. On success it shows a
            // message, resets the sending flag and leaves the screen. On failure it shows
            // ErrorDialog with the returned text, then after 2000 ms hides it and also leaves.
            // That coroutine runs in the screen's remembered scope, so it is cancelled if the
            // screen leaves composition first.
            FormDeliveryDialog(
                onDismiss = { showDeliveryForm = false },
                modifier = Modifier.fillMaxWidth(0.9f),
                waiterViewModel = waiterViewModel,
                tableId = messageText,
                isDelivery = false,
                onSuccess = {
                    showMessage("Orden de delivery enviada correctamente", MessageType.Success)
                    waiterViewModel.resetSendingState()
                    onBack()
                },
                onError = { message ->
                    errorMessage = message
                    showErrorDialog = true
                    coroutineScope.launch {
                        // The error stays visible for two seconds before the screen closes.
                        delay(2000)
                        showErrorDialog = false
                        errorMessage = ""
                        onBack()
                    }
                }
            )
        }
        // The loading overlay appears only when a table id is present; loading without messageText
        // shows nothing.
        if (isLoading) {
            if (!messageText.isNullOrEmpty()) {
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(Color.Black.copy(alpha = 0.7f)),
                    contentAlignment = Alignment.Center
                ) {
                    Column(
                        verticalArrangement = Arrangement.Center,
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        LoadingDataCard()
                    }
                }
            }
        }

        if (showObservation) {
            // Each time the dialog composes, this reads the stored token (empty by default) and
            // the saved server address, and passes both to the observation dialog.
            val sharedPreferences =
                context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
            val savedToken = sharedPreferences.getString("token", "") ?: ""
            val savedFqdn = getSavedFqdn(context) ?: ""
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color.Black.copy(alpha = 0.5f)),
                contentAlignment = Alignment.Center
            ) {
                // The dialog is prefilled with the last saved observation text, which is a single
                // value shared across all items rather than one per item. The viewModel() calls
                // return instances scoped to the current ViewModelStoreOwner. itemId uses
                // getOrNull, so an index of -1 or one out of range gives null.
                ObservationDialog(
                    currentObservation = observationText,
                    onDismiss = { showObservation = false },
                    onSave = { newObservation ->
                        observationText = newObservation
                        if (selectedItemIndex != -1) {
                            // The index is the item's position in localOrdenWaiter at the moment
                            // it was tapped.
                            waiterViewModel.updateObservation(selectedItemIndex, newObservation)
                        }
                        showObservation = false
                    },
                    observationsViewModel = viewModel(),
                    observationsFormViewModel = viewModel(),
                    observationsDeleteViewModel = viewModel(),
                    token = savedToken,
                    fqdn = savedFqdn,
                    itemId = localOrdenWaiter.getOrNull(selectedItemIndex)
                        ?.product?.id,
                    itemsByItem = observerItem == true,
                    modifier = Modifier.fillMaxWidth(0.9f)
                )
            }
        }

        if (showOrdenDelete) {
            // The token and server address are read again here, for the delete dialog.
            val savedToken = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
                .getString("token", "") ?: ""
            val savedFqdn = getSavedFqdn(context) ?: ""
            // The target id depends on deleteAction: "2" uses the order id captured from an item
            // row, and anything else uses selectedOrderId.
            OrdenDelete(
                onDismiss = {
                    showOrdenDelete = false
                    ordenIdForDelete = null
                    deleteAction = "1"
                },
                onOrderDeleted = {
                    Log.d("MobileLayout", "datoToDelete $deleteAction")
                    if (deleteAction == "2") {
                        // Item-delete branch: announces the removal and, when messageText is
                        // present, reloads ordenesT for that table so the detail list reflects it
                        // while the screen stays open.
                        showMessage("Pedido eliminado con éxito", MessageType.Info)
                        searchText = ""
                        deliveryLoading = false
                        // This reloads the orders after an item delete and keeps the screen open.
                        if (!messageText.isNullOrEmpty()) ordenesTViewModel.recordOrdenesT(
                            savedToken,
                            savedFqdn,
                            messageText
                        )
                    } else {
                        // Whole-order branch: before leaving, it clears the caller's table id, the
                        // local order and the loaded orders. Resetting ordenIdForDelete and
                        // deleteAction afterwards returns them to their resting values.
                        onTableIdCleared()
                        waiterViewModel.clearAll()
                        ordenesTViewModel.clearOrdentT()
                        showMessage("Orden eliminada con éxito", MessageType.Info)
                        searchText = ""
                        deliveryLoading = false
                        onBack()
                        ordenIdForDelete = null
                        deleteAction = "1"
                    }
                    Log.d("MobileLayout", "Estado limpiado después de eliminar orden/item")
                },
                token = savedToken,
                fqdn = savedFqdn,
                ordenId = if (deleteAction == "2") ordenIdForDelete else selectedOrderId,
                dato = deleteAction,
                modifier = Modifier.fillMaxWidth(0.9f)
            )
        }


        // Shown only after a delivery failure. It has no dismiss callback of its own and closes
        // through the 2000 ms timer or a back press.
        if (showErrorDialog) {
            ErrorDialog(
                title = "Error al enviar orden",
                message = errorMessage,
                modifier = Modifier
                    .fillMaxWidth(0.7f)
            )

        }
    }
}
