/*
 * Builds the waiter screen from login data kept in the "app_prefs" shared preferences. It reads
 * the token, fqdn and a positive area_id, starts fetches through the view models, and observes
 * their LiveData so the UI recomposes when results arrive. A tab row always offers "Mesas" and
 * adds "Delivery" only when the fetched configuration enables delivery. The tables tab owns the
 * zone filter, the change-table and disable-table modes, the enable dialog and swipe-to-refresh,
 * and it hands those states down to each grid cell. The delivery tab loads delivery tables first,
 * then requests orders for each one and shows all of those orders in one grid.
 */
package com.talsadex.talsadex_food.ui.waiter

import android.content.Context
import android.util.Log
import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Person2
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.ScrollableTabRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.google.accompanist.swiperefresh.SwipeRefresh
import com.google.accompanist.swiperefresh.rememberSwipeRefreshState
import com.talsadex.talsadex_food.models.api.TableOrder
import com.talsadex.talsadex_food.models.api.Tables
import com.talsadex.talsadex_food.models.api.Zones
import com.talsadex.talsadex_food.ui.components.ErrorViewSin
import com.talsadex.talsadex_food.ui.components.empty.EmptyListMessage
import com.talsadex.talsadex_food.ui.components.loading.LoadingDataCard
import com.talsadex.talsadex_food.ui.components.ProfileHeader
import com.talsadex.talsadex_food.ui.components.isTablet
import com.talsadex.talsadex_food.viewModel.ChangeOrdenViewModel
import com.talsadex.talsadex_food.viewModel.ConfigurationViewModel
import com.talsadex.talsadex_food.viewModel.DisabledTableViewModel
import com.talsadex.talsadex_food.viewModel.EnabledTableViewModel
import com.talsadex.talsadex_food.viewModel.OrdenTViewModel
import com.talsadex.talsadex_food.viewModel.TableOrderViewModel
import com.talsadex.talsadex_food.viewModel.TableViewModel
import kotlinx.coroutines.delay

/**
 * Composes the header, the tab row and the selected tab's content. The caller supplies the table
 * and order view models, so any other screen holding the same instances sees the same data.
 */
@Composable
fun WaiterVist(
    navController: NavController,
    onTableSelected: (String,String,String,String,String) -> Unit,
    tablesViewModel: TableViewModel,
    tableOrderViewModel: TableOrderViewModel,
    ordenTViewModel: OrdenTViewModel

) {
    val context = LocalContext.current
    // Screen width in dp, which TablesContent passes to calculateColumns to pick the grid's column
    // count.
    val screenWidth = LocalConfiguration.current.screenWidthDp.dp
    // The tables tab uses this flag. TableContentDelivery does not use it and instead treats any
    // width of 600dp or more as a tablet.
    val isTablet=isTablet(context)
    val prefs = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)

    // Obtained through viewModel(), so it is scoped to the current ViewModelStoreOwner and
    // survives recomposition; its configurations decide which tabs exist.
    val configurationViewModel = viewModel<ConfigurationViewModel>()

    val tables by tablesViewModel.tables.observeAsState(emptyList())
    val zones by tablesViewModel.zones.observeAsState(emptyList())
    val tableOrders by tableOrderViewModel.tableOrders.observeAsState(emptyList())

    val isLoading by tablesViewModel.isLoading.observeAsState(false)
    val error by tablesViewModel.error.observeAsState(null)

    // The delegated state is null until the configuration arrives, so the screen starts with only
    // the "Mesas" tab.
    val configurations by configurationViewModel.configurations

    // Index into tabs: 0 shows the tables tab and 1 shows the delivery tab.
    var selectedTab = remember { mutableStateOf(0) }
    // Rebuilt whenever configurations changes; with restaurant_delivery == true the list is
    // ["Mesas", "Delivery"], otherwise just ["Mesas"].
    val tabs = remember(configurations) {
        mutableListOf("Mesas").apply {
            if (configurations?.restaurant_delivery == true) add("Delivery")
        }
    }

    // If the Delivery tab disappears while it is selected (index 1, size 1), the index is reset to
    // 0 so the tab row's selectedTabIndex stays in range and the tables tab is shown.
    LaunchedEffect(tabs) {
        if (selectedTab.value >= tabs.size) selectedTab.value = 0
    }

    BackHandler(enabled = false) { }

    // Falls back to "Usuario" when no name is stored; the header displays it.
    val userName = prefs.getString("name", "Usuario")

    // Keyed on Unit, so it runs once each time this screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) {
        val token = prefs.getString("token", null)
        val fqdn = prefs.getString("fqdn", null)
        // A missing key yields the default 0, and any value of 0 or less becomes null, so the
        // guard below rejects it; a stored 5 becomes "5".
        val areaId= prefs.getInt("area_id", 0).takeIf { it > 0 }?.toString()

        Log.d("WaiterScreen", "Token presente: ${!token.isNullOrEmpty()}, FQDN: $fqdn, Area ID: $areaId")

        // All four requests need the token, fqdn and area id together; if any one is missing,
        // nothing is fetched and the observed lists stay empty.
        if (!token.isNullOrEmpty() && !fqdn.isNullOrEmpty() && !areaId.isNullOrEmpty()) {
            // These calls only start the requests. Their results reach this screen through the
            // LiveData and state observed above, in whatever order they complete.
            configurationViewModel.fetchConfigurations(token, fqdn)
            tablesViewModel.recordTables(token, fqdn, areaId)
            tableOrderViewModel.recordTableOrder(token, fqdn)
            // Delivery tables are requested here as well, and TableContentDelivery requests them
            // again each time it enters composition.
            tablesViewModel.recordTablesDelivery(token,fqdn,areaId)

        } else {
            Log.e("WaiterScreen", "Token, FQDN o Area ID no están disponibles")
        }
    }

    Box(modifier = Modifier
        .fillMaxSize()
        .background(Color(0xFFC4C3B9))) {
        Column(modifier = Modifier.fillMaxSize()) {
            // Header titled "Mozo" showing the stored user name, with an empty trailing action
            // lambda.
            ProfileHeader("Mozo", Icons.Default.Person2, navController, userName) { }
            ScrollableTabRow(
                selectedTabIndex = selectedTab.value,
                modifier = Modifier.fillMaxWidth(),
                containerColor = Color(0xFF073F68),
                contentColor = Color.White,
                edgePadding = 0.dp,
                divider = { }
            ) {
                // TabsContent receives the tab titles and the shared selectedTab state, which the
                // tab row and the when below both read.
                TabsContent(tabs, selectedTab)
            }

            // Only indexes 0 and 1 have content; any other value draws nothing below the tabs.
            when (selectedTab.value) {
                0 -> TablesContent(
                    isLoading = isLoading,
                    error = error,
                    tablesArea = tables,
                    zones = zones,
                    tableOrder = tableOrders,
                    screenWidth = screenWidth,
                    isTablet = isTablet,
                    onTableSelected = onTableSelected,
                    tablesViewModel = tablesViewModel,
                    tableOrderViewModel = tableOrderViewModel
                )
                1 -> {

                                // Unlike the tables tab, this content gets no preloaded lists; it
                                // observes the view models and starts its own fetches.
                                TableContentDelivery(

                                    tablesViewModel = tablesViewModel,
                                    ordenTViewModel = ordenTViewModel,
                                    onTableSelected = onTableSelected
                                )
                            }
            }
        }
    }
}
/**
 * Holds the tables tab's local UI state and passes those state objects to each grid cell, so a tap
 * on a cell can switch modes, record an order or open the enable dialog here.
 */
@Composable
fun TablesContent(
    isLoading: Boolean,
    error: String?,
    tablesArea: List<Tables>,
    zones: List<Zones>,
    tableOrder: List<TableOrder>,
    screenWidth: Dp,
    isTablet: Boolean,
    onTableSelected: (String,String,String,String,String) -> Unit,
    tablesViewModel: TableViewModel,
    tableOrderViewModel: TableOrderViewModel
) {
    val context = LocalContext.current
    // A null zone means no filter: every table in tablesArea is shown.
    val selectedZone = remember { mutableStateOf<Zones?>(null) }
    val showEnableDialog = remember { mutableStateOf(false) }
    // The dialog is shown only while both this table and showEnableDialog are set, and every way
    // of closing it clears both.
    val tableToEnable = remember { mutableStateOf<Tables?>(null) }
    val isRefreshing = remember { mutableStateOf(false) }
    val isChangeTableMode = remember { mutableStateOf(false) }
    val isDisableTableMode = remember { mutableStateOf(false) }
    // -1 means no order has been picked yet in change-table mode; the banner's colour and text
    // depend on it.
    val selectedOrderId = remember { mutableIntStateOf(-1) }

    // These three view models are obtained here and handed to the grid cells and to enableTable,
    // so every cell uses the same instances.
    val changeOrdenViewModel: ChangeOrdenViewModel = viewModel()
    val disabledTableViewModel: DisabledTableViewModel = viewModel()
    val enabledTableViewModel: EnabledTableViewModel = viewModel()

    // Keyed on the flag: setting it to true starts reloadData, and after a fixed one second the
    // flag goes back to false. The spinner therefore stops after that second whether or not the
    // requests have finished.
    LaunchedEffect(isRefreshing.value) {
        if (isRefreshing.value) {
            reloadData(context, tablesViewModel, tableOrderViewModel)
            delay(1000)
            isRefreshing.value = false
        }
    }

    // Shown once a grid cell has stored a disabled table and raised the flag.
    if (showEnableDialog.value && tableToEnable.value != null) {
        // The confirm button passes tableToEnable.value!!, and the enclosing check means it is
        // non-null when the dialog is built. Confirming, cancelling and dismissing all reset both
        // states.
        AlertDialog(
            onDismissRequest = {
                showEnableDialog.value = false
                tableToEnable.value = null
            },
            confirmButton = {
                Button(onClick = {
                    enableTable(
                        context, enabledTableViewModel, tablesViewModel, tableOrderViewModel,
                        tableToEnable.value!!
                    )
                    showEnableDialog.value = false
                    tableToEnable.value = null
                }) { Text("Si") }
            },
            dismissButton = {
                Button(
                    onClick = {
                        showEnableDialog.value = false
                        tableToEnable.value = null
                    },
                    colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFF44336))
                ) { Text("Cancelar") }
            },
            title = { Text("Activar mesa") },
            text = { Text("La mesa ${tableToEnable.value?.number} está deshabilitada. ¿Deseas activarla?") }
        )
    }

    Column(modifier = Modifier.fillMaxSize()) {
        // Barra de botones de acción
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .horizontalScroll(rememberScrollState())
                .padding(start = 16.dp, end = 16.dp, top = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // Toggles disable mode. Turning it on also leaves change mode and clears the chosen
            // order, so this button never leaves both modes on.
            Button(
                onClick = {
                    isDisableTableMode.value = !isDisableTableMode.value
                    if (isDisableTableMode.value) {
                        isChangeTableMode.value = false
                        selectedOrderId.intValue = -1
                    }
                },
                shape = RoundedCornerShape(12.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = if (isDisableTableMode.value) Color.Red else Color(0xFF073F68)
                )
            ) {
                Text(
                    text = if (isDisableTableMode.value) "Cancelar Desactivar" else "Desactivar Mesa",
                    fontSize = if (isTablet) 16.sp else 12.sp
                )
            }

            // Toggles change mode. Turning it on ends disable mode, and turning it off clears the
            // chosen order so the next change starts from an occupied table again.
            Button(
                onClick = {
                    isChangeTableMode.value = !isChangeTableMode.value
                    if (isChangeTableMode.value) {
                        isDisableTableMode.value = false
                    }
                    if (!isChangeTableMode.value) {
                        selectedOrderId.intValue = -1
                    }
                },
                shape = RoundedCornerShape(12.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = if (isChangeTableMode.value) Color(0xFF4CAF50) else Color(0xFF073F68)
                )
            ) {
                Text(
                    text = if (isChangeTableMode.value) "Cancelar Cambio" else "Cambiar Mesa",
                    fontSize = if (isTablet) 16.sp else 12.sp
                )
            }
        }

        // Banner de modo cambiar mesa
        if (isChangeTableMode.value) {
            // The banner is yellow until an occupied table's order is chosen and turns green after
            // that, prompting for a free destination table.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(
                        if (selectedOrderId.intValue == -1) Color.Yellow else Color.Green
                    )
                    .padding(8.dp),
                contentAlignment = Alignment.Center
            ) {
                Text(
                    text = if (selectedOrderId.intValue == -1)
                        "Modo Cambio de Mesa: Selecciona una mesa OCUPADA"
                    else
                        "Modo Cambio de Mesa: Selecciona una mesa LIBRE para cambiar la orden",
                    color = Color.Black,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold
                )
            }
        }

        // Banner de modo desactivar mesa
        if (isDisableTableMode.value) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(Color.Red)
                    .padding(8.dp),
                contentAlignment = Alignment.Center
            ) {
                Text(
                    text = "Modo Desactivar Mesa: Selecciona una mesa LIBRE para desactivar",
                    color = Color.White,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold
                )
            }
        }

        // Filtros de zonas
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            LazyRow(
                modifier = Modifier.weight(1f),
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // Chip "Todas las mesas"
                item {
                    // ZoneAllButton gets the shared selectedZone state and returns a lambda, which
                    // is invoked here with this item scope as its receiver.
                    ZoneAllButton(selectedZone)(this)
                }

                // Chips de zonas
                items(zones.size) { index ->
                    ZoneItemContent(zones, selectedZone)(this, index)
                }
            }

        }

        // Grid de mesas (ocupa el resto del espacio)
        Box(modifier = Modifier.weight(1f)) {
            // The indicator follows isRefreshing, which a pull sets to true and the effect above
            // resets after one second.
            val swipeRefreshState = rememberSwipeRefreshState(isRefreshing.value)

            SwipeRefresh(
                state = swipeRefreshState,
                onRefresh = { isRefreshing.value = true },
                modifier = Modifier.fillMaxSize()
            ) {
                // Checks run in order: loading wins over an error, and an error wins over an empty
                // list.
                when {
                    isLoading -> LoadingDataCard()
                    error != null -> ErrorViewSin(error)
                    tablesArea.isEmpty() -> EmptyListMessage("mesas")
                    else -> {
                        // The emptiness check above uses the unfiltered list, so a zone with no
                        // tables shows an empty grid instead of the empty message. For example,
                        // selecting a zone with id 3 keeps only tables whose zone_id is 3.
                        val filteredTables = selectedZone.value.let { zone ->
                            if (zone == null) tablesArea
                            else tablesArea.filter { it.zone_id == zone.id }
                        }

                        // The column count comes from the width and tablet flag computed in
                        // WaiterVist.
                        val columns = calculateColumns(screenWidth, isTablet)

                        LazyVerticalGrid(
                            columns = columns,
                            modifier = Modifier.fillMaxSize(),
                            contentPadding = PaddingValues(8.dp),
                            verticalArrangement = Arrangement.spacedBy(8.dp),
                            horizontalArrangement = Arrangement.spacedBy(8.dp)
                        ) {
                            // Each cell gets the whole filtered list plus its index, together with
                            // every shared state and view model it may need.
                            items(filteredTables.size) { index ->
                                TablesGridItemContent(
                                    items = filteredTables,
                                    zones = zones,
                                    tableOrder = tableOrder,
                                    context = context,
                                    changeOrdenViewModel = changeOrdenViewModel,
                                    tablesViewModel = tablesViewModel,
                                    tableOrderViewModel = tableOrderViewModel,
                                    disabledTableViewModel = disabledTableViewModel,
                                    onTableSelected = onTableSelected,
                                    tableToEnableState = tableToEnable,
                                    showEnableDialogState = showEnableDialog,
                                    isChangeTableModeState = isChangeTableMode,
                                    selectedOrderIdState = selectedOrderId,
                                    isDisableTableModeState = isDisableTableMode
                                )(this, index)
                            }
                        }
                    }
                }
            }
        }
    }
}

// Helpers
internal fun getWaiterForTable(tableOrder: List<TableOrder>, tableId: Int): String {
    // Returns the usuario of the first order whose table_id matches, so if several orders share a
    // table, the earliest in the list wins. Returns "" when there is no match or usuario is null.
    return tableOrder.firstOrNull { it.table_id == tableId }?.usuario ?: ""
}

internal fun getOrderIdForTable(tableOrder: List<TableOrder>, tableId: Int): Int? {
    // Returns the orden_id of the first order for the table, or null when the table has no order
    // in the list.
    return tableOrder.firstOrNull { it.table_id == tableId }?.orden_id
}

/**
 * Uses the same preference check as the initial load but refreshes only tables and table orders,
 * not configuration or delivery tables. It does nothing, with no message, when a value is missing.
 */
internal fun reloadData(
    context: Context,
    tablesViewModel: TableViewModel,
    tableOrderViewModel: TableOrderViewModel
) {
    val prefs = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
    val token = prefs.getString("token", null)
    val fqdn = prefs.getString("fqdn", null)
    val areaId = prefs.getInt("area_id", 0).takeIf { it > 0 }?.toString()

    if (!token.isNullOrEmpty() && !fqdn.isNullOrEmpty() && !areaId.isNullOrEmpty()) {
        tablesViewModel.recordTables(token, fqdn, areaId)
        tableOrderViewModel.recordTableOrder(token, fqdn)
    }
}

/**
 * Reads the token and fqdn with "" as the default, so a missing value and an empty one are treated
 * the same way. The outcome is shown only as a toast and a log line.
 */
internal fun enableTable(
    context: Context,
    enabledTableViewModel: EnabledTableViewModel,
    tablesViewModel: TableViewModel,
    tableOrderViewModel: TableOrderViewModel,
    table: Tables
) {
    val prefs = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
    val token = prefs.getString("token", "")
    val fqdn = prefs.getString("fqdn", "")

    if (!token.isNullOrEmpty() && !fqdn.isNullOrEmpty()) {
        // The service is initialized with the stored fqdn right before each enable request.
        enabledTableViewModel.initializeApiService(fqdn)

        enabledTableViewModel.enablledTable(
            token = token,
            tableId = table.id,
            onResult = { success ->
                if (success) {
                    Log.d("ActivarMesa", "Mesa ${table.id} activada exitosamente")
                    Toast.makeText(context, "Mesa activada exitosamente", Toast.LENGTH_SHORT).show()
                    // Reloads tables and orders so the grid shows the table's new status.
                    reloadData(context, tablesViewModel, tableOrderViewModel)
                } else {
                    Log.e("ActivarMesa", "Error al activar la mesa")
                    Toast.makeText(context, "Error al activar la mesa", Toast.LENGTH_SHORT).show()
                }
            }
        )
    } else {
        Log.e("ActivarMesa", "Token o FQDN no disponibles")
        // Reached when the token or fqdn is missing; no request is made.
        Toast.makeText(context, "Error de autenticación", Toast.LENGTH_SHORT).show()
    }
}


/**
 * Shows every order belonging to a delivery table, plus a button that starts a new order on the
 * first delivery table.
 */
@Composable
fun TableContentDelivery(
    tablesViewModel: TableViewModel,
    ordenTViewModel: OrdenTViewModel,
    onTableSelected: (String, String, String, String, String) -> Unit
) {
    val context = LocalContext.current
    val screenWidth = LocalConfiguration.current.screenWidthDp.dp
    // The tablet flag here depends only on width: 600dp or more counts as a tablet.
    val isTablet = screenWidth >= 600.dp

    val tablesDelivery by tablesViewModel.tabledelivery.observeAsState(emptyList())
    val ordenes by ordenTViewModel.ordenesT.observeAsState(emptyList())
    val isLoading by tablesViewModel.isLoading.observeAsState(false)
    val error by tablesViewModel.error.observeAsState(null)

    // Runs once each time this tab enters composition and asks for the area's delivery tables.
    LaunchedEffect(Unit) {
        val prefs = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
        val token = prefs.getString("token", null)
        val fqdn = prefs.getString("fqdn", null)
        val areaId = prefs.getInt("area_id", 0).takeIf { it > 0 }?.toString()

        if (!token.isNullOrEmpty() && !fqdn.isNullOrEmpty() && !areaId.isNullOrEmpty()) {
            tablesViewModel.recordTablesDelivery(token, fqdn, areaId)
        }
    }

    // Keyed on the delivery table list, so orders are requested again once the fetch above
    // delivers the tables, and for every later list the view model holds.
    LaunchedEffect(tablesDelivery) {
        // The token and fqdn are read again here; area id is not needed for order requests.
        val prefs = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
        val token = prefs.getString("token", null)
        val fqdn = prefs.getString("fqdn", null)

        if (!token.isNullOrEmpty() && !fqdn.isNullOrEmpty()) {
            tablesDelivery.forEach { table ->
                if (table.is_delivery == "1") {
                    // One request per delivery table, identified by its id as a string; the
                    // results are read from ordenesT below.
                    ordenTViewModel.recordOrdenesT(token, fqdn, table.id.toString())
                }
            }
        }
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xFFC4C3B9))
            .padding(16.dp)
    ) {


        when {
            // As in the tables tab, loading is checked before the error and the error before
            // emptiness.
            isLoading -> LoadingDataCard()
            // The elvis operator is needed because error is a delegated property, which Kotlin
            // cannot smart cast after the null check.
            error != null -> ErrorViewSin(error ?: "")
            tablesDelivery.isEmpty() -> EmptyListMessage("órdenes de delivery")
            else -> {
                // is_delivery is a String, and only the exact value "1" marks a delivery table.
                val deliveryTables = tablesDelivery.filter { it.is_delivery == "1" }

                if (deliveryTables.isEmpty()) {
                    EmptyListMessage("órdenes de delivery activas")
                } else {
                    // Orders are grouped table by table in the order the tables appear; with
                    // tables 7 and 9, every order for 7 comes before any order for 9. A null
                    // ordenes value is treated as no orders.
                    val todasLasOrdenes = deliveryTables.flatMap { table ->
                        ordenes?.filter { it.table_id == table.id } ?: emptyList()
                    }

                    // The weighted Box fills the remaining height and lets the floating button sit
                    // over the grid's bottom-end corner.
                    Box(modifier = Modifier.weight(1f).fillMaxWidth()) {
                        if (todasLasOrdenes.isEmpty()) {
                            EmptyListMessage("órdenes de delivery")
                        } else {
                            LazyVerticalGrid(
                                columns = calculateColumns(screenWidth, isTablet),
                                modifier = Modifier.fillMaxSize(),
                                contentPadding = PaddingValues(8.dp),
                                verticalArrangement = Arrangement.spacedBy(12.dp),
                                horizontalArrangement = Arrangement.spacedBy(12.dp)
                            ) {
                                // Each cell gets the whole order list, the delivery tables and its
                                // index.
                                items(todasLasOrdenes.size) { index ->
                                    DeliveryTableItem(
                                        items = todasLasOrdenes,
                                        deliveryTables = deliveryTables,
                                        onTableSelected = onTableSelected
                                    )(this, index)
                                }
                            }
                        }

                        // first() cannot throw here, because this branch runs only when
                        // deliveryTables is not empty. The button is shown even when the grid has
                        // no orders.
                        val firstTable = deliveryTables.first()
                        // Starts a new delivery order on the first delivery table, passing its id,
                        // number, status id and is_delivery. The fifth argument is the text
                        // "null", not a Kotlin null, since the callback takes only non-null
                        // Strings.
                        FloatingActionButton(
                            onClick = {
                                Log.d("Delivery", "Crear nueva orden de delivery")
                                onTableSelected(
                                    firstTable.id.toString(),
                                    firstTable.number,
                                    firstTable.status_table.id.toString(),
                                    firstTable.is_delivery,
                                    "null",
                                )
                            },
                            modifier = Modifier
                                .align(Alignment.BottomEnd)
                                .padding(16.dp),
                            containerColor = Color(0xFF073F68),
                            contentColor = Color.White
                        ) {
                            Icon(Icons.Default.Add, "Nueva orden")
                        }
                    }
                }
            }
        }
    }
}

// Número de columnas según el ancho de pantalla y el tipo de dispositivo
private fun calculateColumns(screenWidth: Dp, isTablet: Boolean): GridCells {
    // Tablets get 4 columns above 1000dp, 3 above 800dp and 2 otherwise; phones get 3 above 600dp,
    // 2 above 400dp and 1 otherwise. For example, a 900dp tablet gets 3 columns and a 450dp phone
    // gets 2.
    return when {
        isTablet && screenWidth > 1000.dp -> GridCells.Fixed(4)
        isTablet && screenWidth > 800.dp -> GridCells.Fixed(3)
        isTablet -> GridCells.Fixed(2)
        screenWidth > 600.dp -> GridCells.Fixed(3)
        screenWidth > 400.dp -> GridCells.Fixed(2)
        else -> GridCells.Fixed(1)
    }
}
