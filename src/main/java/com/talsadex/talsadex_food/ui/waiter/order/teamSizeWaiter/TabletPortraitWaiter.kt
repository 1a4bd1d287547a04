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
import com.talsadex.talsadex_food.ui.components.FormDeliveryDialog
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
    onCategorySelected: (Category) -> Unit = {},
    salesmanViewModel: SalesmanViewModel,
    rePrinterOrdenCashViewModel: RePrinterOrdenCashViewModel,
    rePrinterOrdenViewModel: RePrinterOrdenViewModel,
    preCuentaCashViewModel: PreCuentaCashViewModel
){
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val recetaStockViewModel: RecetaStockViewModel = viewModel()

    var showObservationDialog by remember { mutableStateOf(false) }
    var observationMessage by remember { mutableStateOf("") }
    // Posición del producto local al que se le agrega la observación
    var selectedFoodIndex by remember { mutableIntStateOf(-1) }
    var showFormDelivery by remember { mutableStateOf(false) }
    var showDeleteOrden by remember { mutableStateOf(false) }
    var showErrorDialog by remember { mutableStateOf(false) }
    var customerName by remember { mutableStateOf("") }
    var errorDialogMessage by remember { mutableStateOf("") }
    var paymentReceipt by remember { mutableStateOf(false) }
    var showTicketImCashier by remember { mutableStateOf(true) }
    var showTicketImCocina by remember { mutableStateOf(true) }
    var showPreCuentaTicket by remember { mutableStateOf(true) }
    val canSplitOrders by waiterViewModel.dividirOrdenes
    val configurations by configurationViewModel.configurations
    val observerItemEnabled = configurations?.observer_item
    val reprint = configurations?.re_printer
    val cocinero = configurations?.print_pos_worker
    val deleteMozo = configurations?.delete_mozo
    val orderMozo = configurations?.order_mozo
    var selectedOrderId by remember { mutableStateOf<Int?>(null) }
    var selectedSalesmanId by remember { mutableStateOf<Int?>(null) }
    var showSalesmanDialog by remember { mutableStateOf(false) }
    val salesmanList by salesmanViewModel.salesman.observeAsState(emptyList())

    // Picks which order the screen works on. With mode "1" the id comes from orderIdText and is
    // null if that text is not a valid integer. When orderMozo is not true, the id comes from the
    // waiter's tap in the order selector. When orderMozo is true, the first order in the list is
    // used, so its order decides which one is shown.
    val selectedOrdenId = if (mode == "1") {
        orderIdText?.toIntOrNull()
    } else if (orderMozo != true) {
        selectedOrderId
    } else {
        orders?.firstOrNull()?.id
    }

    // Both branches run the same lookup, so orderMozo has no effect here. The result is null when
    // orders is null or no order has selectedOrdenId, and then the list of sent items and the sums
    // below treat the order as empty.
    val selectedOrden = if (orderMozo == true) {
        orders?.find { it.id == selectedOrdenId }
    } else {
        orders?.find { it.id == selectedOrdenId }
    }

    // Estado centralizado para mensajes temporales con reutilización
    val messageState = rememberMessageState()

    var orderNumber by remember { mutableStateOf<Int?>(null) }
    var documentType by remember { mutableStateOf("1") }
    val isSendingOrder by waiterViewModel.isSendingOrder

    // Monto atendido según el modo y la orden seleccionada
    val attendedAmount = remember(orders, mode, selectedOrden, orderMozo, selectedOrderId) {
        if (mode == "1") {
            // Each line counts as quantity times price, converted to Double. For example, 2 x 12.5
            // plus 1 x 8 gives 33.0. A null item list gives 0.0 rather than failing.
            selectedOrden?.orden_items?.sumOf { it.quantity.toDouble() * it.price.toDouble() } ?: 0.0
        } else if (orderMozo != false) {
            waiterViewModel.calculateAttendedAmount(orders)
        } else if (selectedOrderId != null && selectedOrden != null) {
            selectedOrden.orden_items?.sumOf { it.quantity.toDouble() * it.price.toDouble() } ?: 0.0
        } else {
            0.0
        }
    }
    // Read once here, this value is a key of the remember below, so the total is recomputed
    // whenever the pending amount changes. The inner reads of pendingAmount.value inside the block
    // return the same value during that pass.
    val pendingAmount = waiterViewModel.pendingAmount.value
    // Total: lo ya pedido en la orden más lo pendiente por enviar
    val totalAmount = remember(orders, pendingAmount, mode, selectedOrden, orderMozo, selectedOrderId) {
        if (mode == "1") {
            (selectedOrden?.orden_items?.sumOf { it.quantity.toDouble() * it.price.toDouble() } ?: 0.0) +
                waiterViewModel.pendingAmount.value
        } else if (orderMozo != false) {
            waiterViewModel.getTotalAmount(orders)
        } else if (selectedOrderId == null) {
            waiterViewModel.pendingAmount.value
        } else {
            (selectedOrden?.orden_items?.sumOf { it.quantity.toDouble() * it.price.toDouble() } ?: 0.0) +
                waiterViewModel.pendingAmount.value
        }
    }

    // RESETEAR ESTADO DE ENVÍO AL CARGAR LA PANTALLA
    LaunchedEffect(Unit) {
        waiterViewModel.resetSuccessMessage()
        waiterViewModel.resetSendingState() // Resetear estado de envío
    }

    // Effect para limpiar el mensaje después de su duración
    LaunchedEffect(messageState.currentMessage) {
        messageState.currentMessage?.let { message ->
            delay(message.duration)
            messageState.clearMessage()
        }
    }

    // Manejo del botón de retroceso
    BackHandler {
        waiterViewModel.clearAll()
        onBack()
        showObservationDialog = false
        showFormDelivery = false
        showDeleteOrden = false
        showErrorDialog = false
    }

      Box(modifier = Modifier
            .fillMaxSize()
            .background(Color(0xFFC4C3B9))) {
                        Column(
                            modifier = Modifier.fillMaxSize(),
                        ) {
                            // Header
                            ProfileHeaderHorizontal(
                                mode = "Mozo",
                                icon = Icons.Default.Person2,
                                navcontroller = navController,
                                name = name,
                                onClicked = {

                                }
                            )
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
                                            Text(
                                                text = tableLabel ?: "No seleccionada",
                                                color = Color.Black,
                                                fontSize = 16.sp,
                                                fontWeight = FontWeight.Bold
                                            )
                                        }
                                    }
                                Spacer(modifier = Modifier.width(16.dp))
                                // Unlike the back handler, this calls onBack first and clearAll
                                // second. It does not close any open dialogs.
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
                                        // Tapping the chip that is already selected sets the id
                                        // back to null. The amounts then fall back to pending
                                        // only, and ELIMINAR hides unless mode is "1".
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
                                    items = foodsPagingData,
                                    searchText = searchText,
                                    onSearch = onSearch,
                                    category = selectedCategory,
                                    onCategory = onCategorySelected,
                                    onProductClick = { food ->
                                        scope.launch {
                                            // The recipe lookup is guarded so that a failure is
                                            // only logged. The product is still added afterwards,
                                            // because the add call sits outside the try.
                                            try {
                                                // Consultar la receta del producto antes de agregarlo
                                                recetaStockViewModel.getRecetaByFoodId(food.id)
                                            } catch (e: Exception) {
                                                Log.e("TabletPortraitWaiter", "Error al consultar receta", e)
                                            }
                                            waiterViewModel.addProductToPendingOrder(
                                                product = food,
                                                context = context
                                            )
                                        }
                                    },
                                    categoryViewModel = categoryViewModel,
                                    modifier = Modifier.fillMaxSize().weight(0.4f),
                                    configurationViewModel = configurationViewModel
                                )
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

                                        Spacer(modifier = Modifier.height(16.dp))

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
                                                    // Requires the delete_mozo flag to be exactly true
                                                    // and a resolved order id. Without an id,
                                                    // OrdenDelete would get null as the document to
                                                    // delete.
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
                                                        Text(
                                                            text = ordenFood.product?.name ?: "",
                                                            color = Color.Black,
                                                            fontSize = 14.sp,
                                                            modifier = Modifier.weight(1f)
                                                        )
                                                        IconButton(onClick = {
                                                            selectedFoodIndex = index
                                                            observationMessage = ""
                                                            showObservationDialog = true
                                                        }) {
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
                                                        Text(
                                                            text = "${ordenItem.quantity} x ${ordenItem.price}",
                                                            color = Color.Black,
                                                            fontSize = 14.sp,
                                                            modifier = Modifier.weight(1f)
                                                        )
                                                        // Switches the delete dialog to item mode, with
                                                        // documentType "2" and the item id. Every exit path
                                                        // of the dialog resets it to "1", so a later
                                                        // whole-order delete does not reuse this item id.
                                                        IconButton(onClick = {
                                                            orderNumber = ordenItem.id
                                                            documentType = "2"
                                                            showDeleteOrden = true
                                                        }) {
                                                            Icon(Icons.Default.Delete, contentDescription = "Eliminar")
                                                        }
                                                    }
                                                }
                                            }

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
                            FormDeliveryDialog(
                                { showFormDelivery = false },
                                Modifier.fillMaxWidth(0.9f),
                                waiterViewModel,
                                deliveryText,
                                paymentReceipt,
                                {
                                    // On a successful send the pending items are cleared before
                                    // leaving the screen.
                                    waiterViewModel.clearAll()
                                    onBack()
                                },
                                { error ->
                                    scope.launch {
                                        errorDialogMessage = error
                                        showErrorDialog = true
                                    }
                                }
                            )
                        }

                        // Observaciones
                        if (showObservationDialog) {
                            // The saved token and domain are read again every time the dialog
                            // composes. Missing values become empty strings instead of null.
                            val token = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE).getString("token", "") ?: ""
                            val domain = getSavedFqdn(context) ?: ""
                            Box(
                                modifier = Modifier
                                    .fillMaxSize()
                                    .background(Color.Black.copy(alpha = 0.5f)),
                                contentAlignment = Alignment.Center
                            ) {
                                // These view models are created inside the conditional. They are
                                // scoped to the hosting owner, not to the dialog, so the same
                                // instances come back each time the dialog reopens.
                                val observationsViewModel: ObservationsViewModel = viewModel()
                                val observationsFormViewModel: ObservationsFormViewModel = viewModel()
                                val observationDeleteViewModel: ObservationDeleteViewModel = viewModel()
                                ObservationDialog(
                                    observationMessage,
                                    { showObservationDialog = false },
                                    { observation ->
                                        waiterViewModel.updateProductObservation(selectedFoodIndex, observation)
                                        observationMessage = ""
                                        // Resets to -1 so that getOrNull returns null for the
                                        // product id until another item is chosen.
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

                        if (showDeleteOrden) {
                            val token = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE).getString("token", "") ?: ""
                            val domain = getSavedFqdn(context) ?: ""
                            OrdenDelete(
                                {
                                    showDeleteOrden = false
                                    orderNumber = null
                                    documentType = "1"
                                },
                                {
                                    // After a successful delete, the table, the pending items, the
                                    // cached orders and the local form state are all cleared, and
                                    // the document type goes back to whole-order mode.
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
                                    orderNumber
                                } else {
                                    selectedOrdenId
                                },
                                documentType,
                                Modifier.fillMaxWidth(0.9f)
                            )
                        }

                        // No dismiss callback is passed here, so showErrorDialog is never set back
                        // to false anywhere in this screen.
                        if (showErrorDialog) {
                            ErrorDialog(
                                "Error al enviar orden",
                                errorDialogMessage,
                                modifier = Modifier.fillMaxWidth(0.7f)
                            )
                        }
                    }
    }
