/*
 * Draws the landscape tablet screen where a waiter builds and manages orders for a table or a
 * delivery. The left panel is a searchable, category-filtered, paged grid of products. Product
 * clicks go through stock checks into `waiterViewModel`'s local order, or through
 * `addFoodSetItems` for set products. The right panel lists the local lines, the table's existing
 * orders, the detail of the resolved order and a bar with three totals. Dialog and selection flags
 * live here as `MutableState` holders passed to child content classes, and the dialogs are drawn
 * last in the root `Box`. `SectionProductList` builds the filter row and hands the paged items to
 * `ProductListWithStatesWaiterLandscape`, which adds loading, error and empty cells from the
 * Paging load state.
 */
package com.talsadex.talsadex_food.ui.waiter.order.teamSizeWaiter

import android.content.Context
import android.util.Log
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.Person2
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import androidx.paging.LoadState
import androidx.paging.compose.LazyPagingItems
import com.talsadex.talsadex_food.util.getSavedFqdn
import com.talsadex.talsadex_food.models.api.Category
import com.talsadex.talsadex_food.models.api.Foods
import com.talsadex.talsadex_food.models.api.LocalOrdenFood
import com.talsadex.talsadex_food.models.api.OrdenT
import com.talsadex.talsadex_food.models.api.SalesmanT
import com.talsadex.talsadex_food.ui.components.ErrorDialog
import com.talsadex.talsadex_food.ui.components.MessagePosition
import com.talsadex.talsadex_food.ui.components.MessageSnackbar
import com.talsadex.talsadex_food.ui.components.MessageType
import com.talsadex.talsadex_food.ui.components.ProfileHeaderWaiter
import com.talsadex.talsadex_food.ui.components.dialogs.FormDeliveryDialog
import com.talsadex.talsadex_food.ui.components.ObservationDialog
import com.talsadex.talsadex_food.ui.components.OrdenDelete
import com.talsadex.talsadex_food.ui.components.dropdown.SelectorTarjeta
import com.talsadex.talsadex_food.ui.components.empty.EmptyListMessage
import com.talsadex.talsadex_food.ui.components.loading.AppendLoadingState
import com.talsadex.talsadex_food.ui.components.loading.LoadingState
import androidx.compose.runtime.mutableIntStateOf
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

/**
 * Screen entry point. `id` is the table id: it goes to `FormDeliveryDialog` as `tableId` and to
 * `recordOrdenesT` when orders are reloaded. `delivery == "1"` switches order and total selection
 * to delivery mode, using `ordenId` parsed as an Int. `localOrdenWaiter` holds the lines not yet
 * sent, and `ordenesT` holds the orders already stored for the table.
 */
@Composable
fun TabletLandscapeWaiter(
    onBack: () -> Unit,
    userName: String?,
    navController: NavController,
    categoryViewModel: CategoryViewModel,
    waiterViewModel: WaiterViewModel,

    foodsPagingData: LazyPagingItems<Foods>,
    searchText: String,
    onSearchTextChange: (String) -> Unit = {},
    id: String?,
    number: String?,
    delivery: String?,
    ordenId: String?,
    onTableIdCleared: () -> Unit,
    configurationViewModel: ConfigurationViewModel,
    localOrdenWaiter: List<LocalOrdenFood>,
    ordenesT: List<OrdenT>? = null,
    ordenesTViewModel: OrdenTViewModel,
    category: Category? = null,
    onCategorySelected: (Category?) -> Unit = {},
    salesmanViewModel: SalesmanViewModel,
    rePrinterOrdenCashViewModel: RePrinterOrdenCashViewModel,
    rePrinterOrdenViewModel: RePrinterOrdenViewModel,
    preCuentaCashViewModel: PreCuentaCashViewModel

    ) {
    // Used to read `app_prefs` for the dialogs below, and passed on to child content and
    // `addFoodSetItems`.
    val context = LocalContext.current

    // Obtained from `viewModel()`, so it is scoped to the current owner rather than created per
    // recomposition; it is used only for set products.
    val recetaStockViewModel: RecetaStockViewModel = viewModel()

    // Each flag is kept twice: as the holder (`...State`), which child content classes receive,
    // and as a delegated var read and written here. Both point at one `MutableState`, so a change
    // made on either side recomposes this screen.
    val showObservationDialogState = remember { mutableStateOf(false) }
    var showObservationDialog by showObservationDialogState
    val observationTextState = remember { mutableStateOf("") }
    var observationText by observationTextState
    // `-1` means no local line is selected. The observation dialog then gets a null `foodId`, and
    // saving skips `updateObservation`.
    val selectedIndexState = remember { mutableIntStateOf(-1) }
    var selectedIndex by selectedIndexState
    val showOrdenDeleteState = remember { mutableStateOf(false) }
    var showOrdenDelete by showOrdenDeleteState
    val showDeliveryFormState = remember { mutableStateOf(false) }
    var showDeliveryForm by showDeliveryFormState
    val showErrorDialogState = remember { mutableStateOf(false) }
    var showErrorDialog by showErrorDialogState

    val deleteReasonState = remember { mutableStateOf("") }
    var deleteReason by deleteReasonState
    val errorMessageState = remember { mutableStateOf("") }
    var errorMessage by errorMessageState
    val isProcessingState = remember { mutableStateOf(false) }
    var isProcessing by isProcessingState

    // These three flags start true and are only handed to `TabletLandscapeWaiterContent` here;
    // this function never reads them itself.
    val showProductsState = remember { mutableStateOf(true) }
    var showProducts by showProductsState
    val showSummaryState = remember { mutableStateOf(true) }
    var showSummary by showSummaryState
    val showStatusBarState = remember { mutableStateOf(true) }
    var showStatusBar by showStatusBarState

    // The existing order picked by hand. It only counts when `delivery` is not `"1"` and
    // `orderMozo` is not true (see `ordenIdForUse`).
    val selectedOrdenIdState = remember { mutableStateOf<Int?>(null) }
    var selectedOrdenId by selectedOrdenIdState

    val selectedSalesmanState = remember { mutableStateOf<SalesmanT?>(null) }
    var selectedSalesman by selectedSalesmanState
    val showSalesmanDialogState = remember { mutableStateOf(false) }
    var showSalesmanDialog by showSalesmanDialogState
    // Reads as an empty list until the salesman LiveData first emits.
    val salesmenState = salesmanViewModel.salesman.observeAsState(emptyList())
    val salesmen by salesmenState

    // One message holder shared by every snackbar message on this screen, including those raised
    // inside child content.
    val messageState = rememberMessageState()

    val scope = rememberCoroutineScope()

    // A pair used by the delete dialog. Type `"2"` deletes using `deleteOrdenId`, set from a
    // detail row, and keeps the screen open. Any other type deletes `ordenIdForUse` and leaves the
    // screen. Both reset to `null`/`"1"` on dismiss.
    val deleteOrdenIdState = remember { mutableStateOf<Int?>(null) }
    var deleteOrdenId by deleteOrdenIdState
    val deleteTypeState = remember { mutableStateOf("1") }
    var deleteType by deleteTypeState

    // Every configuration flag is null until configurations load. The code tells `true`, `false`
    // and `null` apart, so a null flag does not always act like false.
    val dividirOrdenes = waiterViewModel.dividirOrdenes
    val configurations by configurationViewModel.configurations
    val observerItem = configurations?.observer_item
    val rePrinter = configurations?.re_printer
    val printPosWorker = configurations?.print_pos_worker
    val deleteMozo = configurations?.delete_mozo
    val orderMozo = configurations?.order_mozo

    // `pendingAmount` is read on each recomposition and turned into a Double for the totals below.
    val isSendingOrder = waiterViewModel.isSendingOrder
    val unpaidAmount = waiterViewModel.pendingAmount.value.toDouble()

    // Picks the order the screen works on. For example, with `delivery "1"` and `ordenId "17"` it
    // is 17, and with `ordenId "abc"` it is null. With `orderMozo` true it is the first table
    // order's id, or null if there are no orders. Otherwise, including when `orderMozo` is still
    // null, it is `selectedOrdenId`.
    val ordenIdForUse = when {
        delivery == "1" -> ordenId?.toIntOrNull()
        orderMozo == true -> ordenesT?.firstOrNull()?.id
        else -> selectedOrdenId
    }

    // Null when `ordenIdForUse` is null or no order in `ordenesT` has that id.
    val ordenSelected = ordenesT?.find { it.id == ordenIdForUse }

    val totalSaleToMozo = remember(ordenesT, delivery, ordenSelected, orderMozo, selectedOrdenId) {
        when {
            delivery == "1" -> ordenSelected?.orden_items?.sumOf { it.quantity.toDouble() * it.price.toDouble() } ?: 0.0
            orderMozo != false -> waiterViewModel.calculateAttendedAmount(ordenesT)
            else -> if (selectedOrdenId != null && ordenSelected != null) {
                ordenSelected.orden_items?.sumOf { it.quantity.toDouble() * it.price.toDouble() } ?: 0.0
            } else {
                0.0
            }
        }
    }

    // Grand total for the bar. With `orderMozo` false, a selected order worth 12.0 and
    // `unpaidAmount` 8.0, the result is 20.0; with no selection it is 8.0. `unpaidAmount` is a
    // key, so the sum is recomputed whenever the pending amount changes.
    val totalForAll = remember(ordenesT, unpaidAmount, delivery, ordenSelected, orderMozo, selectedOrdenId) {
        val amountAttended = ordenSelected?.orden_items?.sumOf { it.quantity.toDouble() * it.price.toDouble() } ?: 0.0
        when {
            delivery == "1" -> amountAttended + unpaidAmount
            orderMozo != false -> waiterViewModel.getTotalAmount(ordenesT)
            else -> if (selectedOrdenId != null) amountAttended + unpaidAmount else unpaidAmount
        }
    }

    // Runs once each time the screen enters composition, clearing any success message and sending
    // state kept in the shared view model.
    LaunchedEffect(Unit) {
        waiterViewModel.resetSuccessMessage()
        waiterViewModel.resetSendingState()
    }

    // Keyed on the current message, so a new message cancels the previous wait. Only the latest
    // message's `duration` decides when it is cleared.
    LaunchedEffect(messageState.currentMessage) {
        messageState.currentMessage?.let { message ->
            delay(message.duration)
            messageState.clearMessage()
        }
    }

    // Runs on every recomposition.
    Log.d("TabletLandscapeWaiter", "Id: $id, Numero $number, Delivery $delivery, OrdenId ${ordenIdForUse}")
    // Each back press closes only the first open dialog in this order: observation, delivery form,
    // delete, error. With none open, it clears the local order in `waiterViewModel` before
    // leaving, so unsent lines do not carry over.
    BackHandler {
        // Cerrar dialog si está abierto
        if (showObservationDialog) {
            showObservationDialog = false
        } else if (showDeliveryForm) {
            showDeliveryForm = false
        } else if (showOrdenDelete) {
            showOrdenDelete = false
        } else if (showErrorDialog) {
            showErrorDialog = false
        } else {
            waiterViewModel.clearAll()
            onBack()
        }
    }
    // The root `Box` lets the snackbar and dialogs declared after the `Column` draw on top of the
    // whole layout.
    Box(modifier = Modifier.fillMaxSize().background(Color(0xFFC4C3B9))) {
        Column(
            modifier = Modifier.fillMaxSize(),
        ) {

            // A null user name or table number is shown as an empty string.
            ProfileHeaderWaiter(
                role = "Mozo",
                icon = Icons.Filled.Person2,
                navController = navController,
                userName = userName ?: "",
                onLogout = {
                },
                onBackHome = onBack,
                table_number = number ?: "",
                waiterViewModel = waiterViewModel,
            )

            // Body
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(horizontal = 16.dp, vertical = 8.dp)
            ) {
                // `weight(1f)` gives this row all height left under the header, and the two panels
                // inside split its width 0.6 to 0.4.
                Row(
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxWidth()
                        .padding(horizontal = 2.dp, vertical = 8.dp)
                ) {
                    //Lista de productos
                    Column(
                        modifier = Modifier
                            .fillMaxSize()
                            .background(Color.White, RoundedCornerShape(12.dp))
                            .weight(0.6f)
                            .padding(12.dp)
                    ) {
                        // The existing-orders card appears only when `orderMozo` is exactly false
                        // and the table has orders. In this file, `selectedOrdenIdState` is passed
                        // only here.
                        if (orderMozo == false && !ordenesT.isNullOrEmpty()) {
                            Card(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(bottom = 6.dp),
                                shape = RoundedCornerShape(14.dp),
                                colors = CardDefaults.cardColors(containerColor = Color.White),
                            ) {
                                // The card content gets the table's orders, the message holder and
                                // the selected-order holder.
                                with(TabletPortraitWaiterCardContent(ordenesT, messageState, selectedOrdenIdState)) { invoke() }
                            }
                        }

                        HorizontalDivider(
                            modifier = Modifier.padding(vertical = 4.dp),
                            thickness = 0.8.dp,
                            color = Color(0xFFC2C2C2),
                        )
                        // Clicks split by product kind. `is_set == 1` goes to the suspending
                        // `addFoodSetItems`. Any other product is checked for stock only when its
                        // `unit_type_id` is not `"ZZ"` and `sales_stock` is true. For example,
                        // stock 0 with `sales_stock` on shows an error and adds nothing. The
                        // success message shows at most the first 30 characters of the
                        // description.
                        SectionProductList(
                            items = foodsPagingData,
                            searchText = searchText,
                            onSearchTextChange = onSearchTextChange,
                            category = category,
                            onSelectedCategoryChange = onCategorySelected,
                            configurationViewModel = configurationViewModel,
                            onProductClick = { food ->
                                val hasQuantity = food.item.unit_type_id == "ZZ"
                                if (food.item.is_set == 1) {
                                    // Runs in the composition-bound scope, so leaving the screen
                                    // cancels a set addition still in progress. It passes the
                                    // configurations `State` holder, not the value read above.
                                    scope.launch {
                                        addFoodSetItems(context, recetaStockViewModel, food, waiterViewModel, configurationViewModel.configurations, messageState)
                                    }

                                } else {
                                    // Example: `unit_type_id "ZZ"` gives true whatever the stock;
                                    // any other unit with `sales_stock` off also gives true.
                                    val stockAvailable = if (!hasQuantity && configurations?.sales_stock == true) food.stock.toDouble() > 0 else true

                                    if (!stockAvailable) {
                                        messageState.showMessage("No hay stock disponible", MessageType.Error)
                                    } else {
                                        waiterViewModel.addProduct(food)
                                        messageState.showMessage("${food.description.take(30)} agregado ✓", MessageType.Success)
                                    }
                                }
                            },
                            categoryViewModel = categoryViewModel
                        )
                    }
                    Spacer(modifier = Modifier.width(16.dp))
                    //Lista de ordenes
                    Column(
                        modifier = Modifier.fillMaxSize()
                            .weight(0.4f)
                            .background(Color(0xFF073F68), RoundedCornerShape(16.dp))
                            .padding(14.dp),
                    ) {
                        Row(
                            modifier = Modifier.fillMaxWidth(),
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
                        Spacer(modifier = Modifier.height(16.dp))

                        Column(
                            modifier = Modifier.fillMaxSize()
                        ) {

                            // Receives the holders for the salesman dialog, delete reason,
                            // delivery form, processing, error and delete dialogs. Values it
                            // writes into them drive the dialogs at the end of the root `Box`. The
                            // table id is passed as an empty string when null.
                            Card(
                                modifier = Modifier.fillMaxWidth().padding(bottom = 8.dp),
                                shape = RoundedCornerShape(16.dp),
                                colors = CardDefaults.cardColors(
                                    containerColor = Color(0xFF073F68).copy(alpha = 0.3f)
                                )
                            ) {
                                TabletLandscapeWaiterContent(
                                    configurationViewModel, showSalesmanDialogState, selectedSalesmanState, salesmenState,
                                    deleteReasonState, 45, localOrdenWaiter, delivery, waiterViewModel, isSendingOrder,
                                    context, messageState, id ?: "", ordenIdForUse, onBack, scope, deleteMozo, rePrinter,
                                    rePrinterOrdenCashViewModel, rePrinterOrdenViewModel, printPosWorker, preCuentaCashViewModel,
                                    showDeliveryFormState, isProcessingState, errorMessageState, showErrorDialogState,
                                    showOrdenDeleteState, showProductsState, showSummaryState, showStatusBarState
                                ).Content()
                            }

                            // Item order: the header row, one cell per local line, a section
                            // title, then the detail of the resolved order. `weight(1f)` leaves
                            // room for the status bar below.
                            LazyColumn(
                                modifier = Modifier
                                    .weight(1f)
                                    .padding(horizontal = 2.dp)
                                    .background(Color.White, RoundedCornerShape(5.dp))
                            ) {
                                item {
                                    // A single header cell built from the local lines and
                                    // `dividirOrdenes`.
                                    TabletPortraitWaiterItemContent(configurationViewModel, waiterViewModel, context,
                                        localOrdenWaiter, dividirOrdenes).Content()
                                }

                                // One cell per local line. The cell gets the observation holders,
                                // so it can set `selectedIndex` and open the observation dialog
                                // for that line.
                                items(localOrdenWaiter.size) { index ->
                                    TabletPortraitWaiterItemsContent(localOrdenWaiter, waiterViewModel, messageState,
                                        observationTextState, selectedIndexState, showObservationDialogState).Content(index)
                                }

                                // This title and the next can never both show: this one needs no
                                // local lines, the next needs at least one, and both need table
                                // orders.
                                if (localOrdenWaiter.isEmpty() && !ordenesT.isNullOrEmpty()) {
                                    item {
                                        Text("Mis órdenes", fontSize = 20.sp, fontWeight = FontWeight.Bold, modifier = Modifier.padding(8.dp))
                                    }
                                }

                                if (localOrdenWaiter.isNotEmpty() && !ordenesT.isNullOrEmpty()) {
                                    item {
                                        Text("Otras órdenes", fontSize = 20.sp, fontWeight = FontWeight.Bold, modifier = Modifier.padding(8.dp))
                                    }
                                }

                                // Detail needs a resolved order, and either `orderMozo` true or
                                // `orderMozo` false with a hand-picked order. While `orderMozo` is
                                // null, no detail is shown, even for delivery.
                                if (ordenSelected != null && (orderMozo == true || (orderMozo == false && selectedOrdenId != null))) {
                                    if (!ordenesT.isNullOrEmpty()) {
                                        item {
                                            Text("Detalle de la orden #${ordenSelected.id}", fontSize = 18.sp, fontWeight = FontWeight.Bold, modifier = Modifier.padding(8.dp))
                                        }
                                    }

                                    // Each detail row gets the delete holders, so it can set
                                    // `deleteOrdenId`, `deleteType` and open the delete dialog.
                                    items(ordenSelected.orden_items!!.size) { index ->
                                        TabletPortraitWaiterItem(ordenSelected, configurationViewModel, deleteOrdenIdState,
                                            deleteTypeState, showOrdenDeleteState)(this, index)
                                    }
                                }
                            }

                            // Shows the three amounts computed above.
                            OrderStatusBar(
                                unpaidAmount = unpaidAmount,
                                totalOnlyMozo = totalSaleToMozo,
                                totalForAll = totalForAll,
                                modifier = Modifier.padding(top = 8.dp)
                            )

                        }
                    }

                }
            }
        }

        // A `Top` position aligns the snackbar at top center; any other position, or no message,
        // aligns it bottom start.
        MessageSnackbar(
            message = messageState.currentMessage,
            onDismiss = { messageState.clearMessage() },
            modifier = Modifier
                .align(
                    when (messageState.currentMessage?.position) {
                        MessagePosition.Top -> Alignment.TopCenter
                        else -> Alignment.BottomStart
                    }
                )
                .padding(16.dp)
        )
        // `isProcessing` is passed as `isDelivery`. On success it resets the sending state and
        // leaves the screen.
        if (showDeliveryForm) {
            FormDeliveryDialog(
                onDismiss = { showDeliveryForm = false },
                modifier = Modifier.fillMaxWidth(0.45f),
                waiterViewModel = waiterViewModel,
                tableId = id,
                isDelivery = isProcessing,
                onSuccess = {
                    messageState.showMessage("Orden de delivery enviada correctamente", MessageType.Success)
                    waiterViewModel.resetSendingState()
                    onBack()
                },
                onError = { errorMsg ->
                    errorMessage = errorMsg
                    showErrorDialog = true

                    scope.launch {
                        // After 3 s it leaves only if the error dialog is still open with this
                        // same message. If the user closed the dialog with back, or a newer error
                        // replaced it, the screen stays.
                        delay(3000)
                        if (showErrorDialog && errorMessage == errorMsg) {
                            onBack()
                        }
                    }
                }
            )
        }
        // Token and fqdn are reread from preferences on each recomposition while the dialog is
        // open; missing values become empty strings.
        if (showObservationDialog) {
            val sharedPref = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
            val token = sharedPref.getString("token", "") ?: ""
            val fqdn = getSavedFqdn(context) ?: ""

            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color.Black.copy(alpha = 0.5f)),
                contentAlignment = Alignment.Center
            ) {
                // `viewModel()` returns owner-scoped instances, so reopening the dialog reuses the
                // same view models.
                val observationsViewModel: ObservationsViewModel = viewModel()
                val observationsFormViewModel: ObservationsFormViewModel = viewModel()
                val observationDeleteViewModel: ObservationDeleteViewModel = viewModel()

                // Null when `selectedIndex` is -1 or past the end of the local list.
                val foodId = localOrdenWaiter.getOrNull(selectedIndex)?.product?.id

                ObservationDialog(
                    currentObservation = observationText,
                    onDismiss = { showObservationDialog = false },
                    onSave = { newObservation ->
                        observationText = newObservation
                        if (selectedIndex != -1) {
                            // Writes the text into the selected line in the view model; the local
                            // `observationText` is updated above either way.
                            waiterViewModel.updateObservation(selectedIndex, newObservation)
                        }
                        showObservationDialog = false
                    },
                    observationsViewModel = observationsViewModel,
                    observationsFormViewModel = observationsFormViewModel,
                    observationsDeleteViewModel = observationDeleteViewModel,
                    token = token,
                    fqdn = fqdn,
                    itemId = foodId,
                    itemsByItem = observerItem == true,
                    modifier = Modifier.fillMaxWidth(0.45f)
                )
            }
        }
        // Uses the same preference reads as the observation dialog.
        if (showOrdenDelete) {
            val sharedPref = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
            val token = sharedPref.getString("token", "") ?: ""
            val fqdn = getSavedFqdn(context) ?: ""
            // The order id sent depends on `deleteType`: `"2"` sends `deleteOrdenId`, anything
            // else sends `ordenIdForUse`.
            OrdenDelete(
                onDismiss = {
                    showOrdenDelete = false
                    deleteOrdenId = null
                    deleteType = "1"
                },
                onOrderDeleted = {
                    Log.d("MobileLayout", "datoToDelete ${deleteType}")
                    if (deleteType == "2") {
                        // Item deletion reloads the table's orders, but only when the table id is
                        // not empty, and stays on the screen.
                        messageState.showMessage("Pedido eliminado con éxito", MessageType.Info)
                        deleteReason = ""
                        isProcessing = false
                        if (!id.isNullOrEmpty()) ordenesTViewModel.recordOrdenesT(token, fqdn, id)
                    } else {

                        // Whole-order deletion clears the table id, the local order and the cached
                        // table orders, then leaves. The delete state is reset after `onBack()`
                        // returns.
                        onTableIdCleared()

                        waiterViewModel.clearAll()
                        ordenesTViewModel.clearOrdentT()
                        messageState.showMessage("Orden eliminada con éxito", MessageType.Info)
                        deleteReason = ""
                        isProcessing = false

                        onBack()

                        deleteOrdenId = null
                        deleteType = "1"
                    }

                    Log.d("MobileLayout", "Estado limpiado después de eliminar orden/item")
                },
                token = token,
                fqdn = fqdn,
                ordenId = if (deleteType == "2") deleteOrdenId else ordenIdForUse,
                dato = deleteType,
                modifier = Modifier.fillMaxWidth(0.35f)
            )
        }
        // Has no dismiss callback here. In this file, only the back handler clears
        // `showErrorDialog`.
        if (showErrorDialog) {
            ErrorDialog(
                title = "Error al enviar orden",
                message = errorMessage,
                modifier = Modifier.fillMaxWidth(0.7f)
            )
        }
    }
}

/**
 * Draws the product panel: title, category selector, search field and the paged grid. Category and
 * search changes are only reported through callbacks; the caller owns both values and passes them
 * back in.
 */
@Composable
fun SectionProductList(
    items: LazyPagingItems<Foods>,
    searchText: String,
    onSearchTextChange: (String) -> Unit,
    category: Category?,
    onSelectedCategoryChange: (Category?) -> Unit,
    configurationViewModel: ConfigurationViewModel,
    onProductClick: (Foods) -> Unit,
    categoryViewModel: CategoryViewModel,
) {
    // Reads as an empty list until categories first emit.
    val categories by categoryViewModel.categories.observeAsState(emptyList())

    // Keeps only the categories whose name does not contain `INSUMOS` in any case. For example,
    // `Insumos cocina` is dropped.
    val excludedCategories = remember(categories) {
        categories.filter { !it.name.contains("INSUMOS", ignoreCase = true) }
    }

    // The fixed label `TODAS LAS CATEGORIAS` is always the first option and stands for no category
    // filter.
    val allCategoryOptions = remember(excludedCategories) {
        listOf("TODAS LAS CATEGORIAS") + excludedCategories.map { it.name }
    }

    // A null category shows the fixed label.
    val displayedCategory = remember(category) {
        category?.name ?: "TODAS LAS CATEGORIAS"
    }

    Text(
        text = "Productos",
        modifier = Modifier.padding(bottom = 16.dp),
        color = Color(0xFF073F68),
        fontSize = 20.sp,
        fontWeight = FontWeight.Bold
    )

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(bottom = 16.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Box(
            modifier = Modifier.weight(0.4f),
            contentAlignment = Alignment.TopStart
        ) {
            // Maps the chosen name back to a `Category`. The fixed label sends null. If two kept
            // categories share a name, `find` returns the first one, and a name with no match also
            // sends null.
            SelectorTarjeta(
                label = "Categorías",
                selected = displayedCategory,
                options = allCategoryOptions,
                onSelected = { opcionSeleccionada ->
                    if (opcionSeleccionada != "TODAS LAS CATEGORIAS") {
                        onSelectedCategoryChange(excludedCategories.find { it.name == opcionSeleccionada })
                    } else {
                        onSelectedCategoryChange(null)
                    }
                },
                modifier = Modifier.fillMaxWidth(),
            )
        }

        Spacer(modifier = Modifier.width(8.dp))

        // Each keystroke is forwarded at once. The clear button appears only while text is
        // present, and it resets both the text and the category.
        OutlinedTextField(
            value = searchText,
            onValueChange = onSearchTextChange,
            modifier = Modifier.weight(0.6f),
            singleLine = true,
            shape = RoundedCornerShape(12.dp),
            colors = OutlinedTextFieldDefaults.colors(
                focusedTextColor = Color.Black,
                unfocusedTextColor = Color.Black,
                cursorColor = Color(0xFF073F68),
                focusedBorderColor = Color(0xFF073F68),
                unfocusedBorderColor = Color.Gray,
                focusedLabelColor = Color(0xFF073F68),
                unfocusedLabelColor = Color(0xFF073F68).copy(alpha = 0.7f),
            ),
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
            placeholder = { Text("Buscar productos...") },
            leadingIcon = { Icon(Icons.Default.Search, contentDescription = null) },
            trailingIcon = {
                if (searchText.isNotEmpty()) {
                    IconButton(
                        onClick = {
                            onSearchTextChange("")
                            onSelectedCategoryChange(null)
                        }
                    ) {
                        Icon(Icons.Default.Clear, contentDescription = null)
                    }
                }
            },
        )
    }

    // Clearing filters resets both search and category. Retry calls Paging's `retry()`, which
    // retries the failed loads.
    ProductListWithStatesWaiterLandscape(
        items = items,
        searchText = searchText,
        category = category,
        onProductClick = onProductClick,
        configurationViewModel = configurationViewModel,
        onClearFilters = {
            onSearchTextChange("")
            onSelectedCategoryChange(null)
        },
        onRetry = {
            items.retry()
        }
    )
}

/**
 * Two-column product grid. State cells for loading, error and empty are appended after the product
 * cells, so a refresh spinner can appear below products still shown.
 */
@Composable
fun ProductListWithStatesWaiterLandscape(
    items: LazyPagingItems<Foods>,
    searchText: String,
    category: Category?,
    onProductClick: (Foods) -> Unit,
    configurationViewModel: ConfigurationViewModel,
    onClearFilters: () -> Unit,
    onRetry: () -> Unit
) {
    LazyVerticalGrid(
        columns = GridCells.Fixed(2),
        modifier = Modifier.fillMaxSize().padding(horizontal = 8.dp
        ),
        contentPadding = PaddingValues(4.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // One cell per loaded or placeholder position reported by `itemCount`.
        items(
            count = items.itemCount,
        ) { index ->
            ProductListItemSlot(items, configurationViewModel, onProductClick)(this, index)
        }

        // `loadState` is read here, inside the grid content lambda, to decide which state cells to
        // add.
        val loadState = items.loadState
        val isRefreshing = loadState.refresh is LoadState.Loading
        val isLoadingMore = loadState.append is LoadState.Loading
        val hasError = loadState.refresh is LoadState.Error
        // Empty only when refresh has finished with zero items. An error or an ongoing load never
        // counts as empty.
        val isEmpty = items.itemCount == 0 && loadState.refresh is LoadState.NotLoading

        if (isRefreshing) {
            item {
                LoadingState()
            }
        }

        if (hasError) {
            item {
                ErrorStateSlot(onRetry)(this)
            }
        }

        // Filtered and unfiltered empty cells are exclusive. With text or a category set, the
        // empty cell offers to clear the filters.
        if (isEmpty && (searchText.isNotEmpty() || category != null)) {
            item {
                EmptyFilterStateSlot(searchText, category, onClearFilters)(this)
            }
        }

        // With no filter, it shows the plain empty-list message.
        if (isEmpty && searchText.isEmpty() && category == null) {
            item {
                EmptyListMessage("productos")
            }
        }

        // Shown while the next page is loading, after the products already loaded.
        if (isLoadingMore) {
            item {
                AppendLoadingState()
            }
        }
    }
}
