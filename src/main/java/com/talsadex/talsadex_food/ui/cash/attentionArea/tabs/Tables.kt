/*
 * Builds the cashier screen's table grid. It reads the token, host and area from saved preferences
 * and keeps UI state for the zone filter, the two action modes, the selected table and an
 * enable-confirmation dialog. It then shows a loading card, an error, an empty message or the
 * grid. State holders are passed as MutableState objects to the zone chips and grid items so those
 * children can write them. Reloads go through tablesContentReloadData, and enabling a disabled
 * table goes through tablesContentEnableTable, which reloads after success. Small helpers look up
 * a table's waiter and order id in the table-order list.
 */
package com.talsadex.talsadex_food.ui.cash.attentionArea.tabs

import android.content.Context
import android.util.Log
import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.talsadex.talsadex_food.models.api.TableOrder
import com.talsadex.talsadex_food.models.api.Tables
import com.talsadex.talsadex_food.models.api.Zones
import com.talsadex.talsadex_food.ui.cash.attentionArea.components.ActionModeBar
import com.talsadex.talsadex_food.ui.cash.attentionArea.components.ModeInfoBanner
import com.talsadex.talsadex_food.ui.components.ErrorViewSin
import com.talsadex.talsadex_food.ui.components.empty.EmptyListMessage
import com.talsadex.talsadex_food.ui.components.loading.LoadingDataCard
import com.talsadex.talsadex_food.util.calculateColumns
import com.talsadex.talsadex_food.util.getSavedFqdn
import com.talsadex.talsadex_food.viewModel.ChangeOrdenViewModel
import com.talsadex.talsadex_food.viewModel.DisabledTableViewModel
import com.talsadex.talsadex_food.viewModel.EnabledTableViewModel
import com.talsadex.talsadex_food.viewModel.TableOrderViewModel
import com.talsadex.talsadex_food.viewModel.TableViewModel
import kotlinx.coroutines.delay

/**
 * Renders zone chips, mode controls and the filtered table grid, and owns every piece of UI state
 * that the chips, grid items and enable dialog share.
 */
@Composable
fun TablesContent(
    isLoading: Boolean,
    error: String?,
    tablesArea: List<Tables>,
    zones: List<Zones>,
    tableOrder: List<TableOrder>,
    minColumnWidth: Dp,
    isCompact: Boolean,
    onTableSelected: (tableId: String, tableNumber: String, stateId: String) -> Unit,
    tablesViewModel: TableViewModel,
    tableOrderViewModel: TableOrderViewModel
) {
    val context = LocalContext.current
    // Preferences are read on every recomposition, so values saved elsewhere show up the next time
    // this screen recomposes.
    val prefs = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
    // A missing token becomes an empty string, which tablesContentReloadData treats as "do not
    // load".
    val token = prefs.getString("token", "") ?: ""
    val fqdn = getSavedFqdn(context) ?: ""
    // A missing key reads as 0, so areaId is null unless a positive id is stored. For example, a
    // stored 3 gives "3", and a missing or 0 value gives null.
    val areaId = prefs.getInt("area_id", 0).takeIf { it > 0 }?.toString()


    // viewModel() returns the instance held by the nearest ViewModelStoreOwner, so these survive
    // recomposition instead of being recreated.
    val changeOrdenViewModel: ChangeOrdenViewModel = viewModel()
    val disabledTableViewModel: DisabledTableViewModel = viewModel()
    val enabledTableViewModel: EnabledTableViewModel = viewModel()

    // The MutableState object is kept separately from the delegated var so it can be handed to the
    // chip and grid-item functions, which write the same state.
    val selectedZoneState = remember { mutableStateOf<Zones?>(null) }
    var selectedZone by selectedZoneState

    // Estados para controlar los modos
    val isTableActionModeState = remember { mutableStateOf(false) }
    // Table mode and order mode are kept mutually exclusive by the toggle handlers in
    // ActionModeBar below.
    var isTableActionMode by isTableActionModeState
    val isOrderActionModeState = remember { mutableStateOf(false) }
    var isOrderActionMode by isOrderActionModeState

    // Estado para la mesa seleccionada
    val selectedTableIndexState = remember { mutableIntStateOf(-1) }
    // -1 means no table is selected, and both toggles reset to it when a selection would be stale.
    var selectedTableIndex by selectedTableIndexState

    // Estados para el diálogo de activar mesa
    val showEnableDialogState = remember { mutableStateOf(false) }
    // The dialog appears only when this flag is true and tableToEnable is non-null. Grid items set
    // both through the state objects passed to them.
    var showEnableDialog by showEnableDialogState
    val tableToEnableState = remember { mutableStateOf<Tables?>(null) }
    var tableToEnable by tableToEnableState

    // Estado de recarga de datos
    var isRefreshing by remember { mutableStateOf(false) }

    // The effect is keyed on isRefreshing, so it restarts whenever the flag changes. A true value
    // reloads and then resets the flag, and the restart with false does nothing.
    LaunchedEffect(isRefreshing) {
        if (isRefreshing) {
            tablesContentReloadData(token, fqdn, areaId, tablesViewModel, tableOrderViewModel)
            // Keeps isRefreshing true for at least one second before it resets.
            delay(1000)
            isRefreshing = false
        }
    }

    // Diálogo para confirmar activación de mesa
    if (showEnableDialog && tableToEnable != null) {
        // Every way of closing the dialog clears both the flag and the table. Confirm starts the
        // enable request and closes at once, without waiting for the result.
        AlertDialog(
            onDismissRequest = {
                showEnableDialog = false
                tableToEnable = null
            },
            confirmButton = {
                Button(
                    onClick = {
                        tableToEnable?.let { table ->
                            tablesContentEnableTable(
                                context,
                                enabledTableViewModel,
                                token,
                                fqdn,
                                areaId,
                                tablesViewModel,
                                tableOrderViewModel,
                                table
                            )
                        }
                        showEnableDialog = false
                        tableToEnable = null
                    }
                ) {
                    Text("Activar")
                }
            },
            dismissButton = {
                Button(
                    onClick = {
                        showEnableDialog = false
                        tableToEnable = null
                    },
                    colors = ButtonDefaults.buttonColors(
                        containerColor = Color(0xFFF44336)
                    )
                ) {
                    Text("Cancelar")
                }
            },
            title = {
                Text("Activar mesa")
            },
            text = {
                Text("La mesa ${tableToEnable?.number} está deshabilitada. ¿Deseas activarla?")
            },
        )
    }

    // Stacks the mode bar, zone chips and info banner, and the content box takes whatever height
    // remains.
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {

        // Barra de modos de acción
        ActionModeBar(
            isTableActionMode = isTableActionMode,
            isOrderActionMode = isOrderActionMode,
            onTableActionToggle = {
                isTableActionMode = !isTableActionMode
                if (isTableActionMode) {
                    // Turning table mode on switches order mode off.
                    isOrderActionMode = false
                }
                if (!isTableActionMode) {
                    // Leaving table mode drops any selected table.
                    selectedTableIndex = -1
                }
            },
            onOrderActionToggle = {
                isOrderActionMode = !isOrderActionMode
                if (isOrderActionMode) {
                    // Entering order mode switches table mode off and clears the selection.
                    // Leaving order mode changes nothing else.
                    isTableActionMode = false
                    selectedTableIndex = -1
                }
            }
        )

        // ZONAS
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 8.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            // weight(1f) makes the chip row fill the Row's width, and the chips scroll
            // horizontally when they overflow.
            LazyRow(
                modifier = Modifier.weight(1f),
                horizontalArrangement = Arrangement.spacedBy(6.dp)
            ) {

                // Chip "Todas"
                item { ZoneAllButtonContent(selectedZoneState) }

                // Chips de zonas
                items(zones.size) { index -> ZoneItemContent(zones, selectedZoneState).invoke(this, index) }

            }
        }

        // Banner informativo del modo activo
        ModeInfoBanner(
            isTableActionMode = isTableActionMode,
            isOrderActionMode = isOrderActionMode,
            selectedTableIndex = selectedTableIndex
        )

        // weight(1f) lets this box take the space below the bars instead of pushing them off
        // screen.
        Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.TopStart)
        {
            // Cases are checked in order: loading wins over error, and error wins over empty. The
            // empty check uses the full list, so a zone with no tables shows an empty grid rather
            // than the message.
            when {
                isLoading -> LoadingDataCard()
                error != null -> ErrorViewSin(message = error)
                tablesArea.isEmpty() -> EmptyListMessage(resourceName = "mesas")
                else -> {
                    // Tables whose number is "caja" (any case) are never shown. With no zone
                    // selected, every other table is shown. Otherwise only tables whose zone_id
                    // equals the selected zone's id are shown; selecting zone 2 with tables in
                    // zones 1, 2 and 2 shows two tables.
                    val visibleTables = tablesArea.filter { table ->
                        when {
                            selectedZone == null -> !table.number.equals("caja", ignoreCase = true)
                            else -> table.zone_id == selectedZone?.id &&
                                    !table.number.equals("caja", ignoreCase = true)
                        }
                    }

                    // The computed column spec is passed straight to the grid.
                    val columns = calculateColumns(minColumnWidth, isCompact)

                    LazyVerticalGrid(
                        columns = columns,
                        modifier = Modifier.fillMaxSize(),
                        contentPadding = PaddingValues(4.dp),
                        verticalArrangement = Arrangement.spacedBy(2.dp),
                        horizontalArrangement = Arrangement.spacedBy(2.dp)
                    ) {
                        // Each index points into visibleTables, not tablesArea.
                        // TablesContentGridItem returns a lambda that is invoked with the grid
                        // item scope and the index. A null areaId is passed as an empty string.
                        items(visibleTables.size) { index ->
                            TablesContentGridItem(
                                visibleTables, zones, tableOrder, context, changeOrdenViewModel, token, fqdn,
                                areaId ?: "", tablesViewModel, tableOrderViewModel, disabledTableViewModel,
                                onTableSelected, tableToEnableState, showEnableDialogState,
                                isOrderActionModeState, selectedTableIndexState, isTableActionModeState
                            ).invoke(this, index)
                        }

                    }
                }
            }
        }
    }

}

/**
 * Returns usuario of the first order whose table_id matches, or an empty string when the table has
 * none. If there are duplicates, the first one wins.
 */
internal fun List<TableOrder>.tablesContentWaiterForTable(tableId: Int): String {
    return find { it.table_id == tableId }?.usuario ?: ""
}

/**
 * Returns orden_id of the first matching order, or null when the table has no order.
 */
internal fun tablesContentGetOrderIdForTable(tableOrder: List<TableOrder>, tableId: Int): Int? {
    return tableOrder.find { it.table_id == tableId }?.orden_id
}

// FUNCIÓN PARA RECARGAR DATOS
internal fun tablesContentReloadData(
    token: String,
    fqdn: String,
    areaId: String?,
    tablesViewModel: TableViewModel,
    tableOrderViewModel: TableOrderViewModel
) {
    // Nothing loads unless the token, host and area id are all non-empty. areaId is only checked
    // here and is not passed to either request.
    if (token.isNotEmpty() && fqdn.isNotEmpty() && !areaId.isNullOrEmpty()) {
        tablesViewModel.getTablesCash(token, fqdn)
        tableOrderViewModel.recordTableOrder(token, fqdn)
    }
}

// FUNCIÓN PARA ACTIVAR MESA
internal fun tablesContentEnableTable(
    context: Context,
    enabledTableViewModel: EnabledTableViewModel,
    token: String,
    fqdn: String,
    areaId: String?,
    tablesViewModel: TableViewModel,
    tableOrderViewModel: TableOrderViewModel,
    table: Tables
) {
    // The request uses the token and the "fqdn" key read directly from preferences. The caller's
    // token and fqdn are used only for the reload after success.
    val prefs = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
    val savedToken = prefs.getString("token", "")
    val savedFqdn = prefs.getString("fqdn", "")

    // If either saved value is null or empty, no request is made and only the error toast is
    // shown.
    if (!savedToken.isNullOrEmpty() && !savedFqdn.isNullOrEmpty()) {
        // The API service is initialized with the saved host before every enable call.
        enabledTableViewModel.initializeApiService(savedFqdn)
        // The callback receives whether the enable succeeded. Only success triggers a reload, so
        // on failure the grid keeps showing the table as disabled.
        enabledTableViewModel.enablledTable(
            token = savedToken,
            tableId = table.id
        ) { success ->
            if (success) {
                Log.d("ActivarMesa", "Mesa ${table.id} activada exitosamente")
                Toast.makeText(context, "Mesa activada exitosamente", Toast.LENGTH_SHORT).show()
                // Recargar datos para actualizar la lista
                tablesContentReloadData(token, fqdn, areaId, tablesViewModel, tableOrderViewModel)
            } else {
                Log.e("ActivarMesa", "Error al activar la mesa")
                Toast.makeText(context, "Error al activar la mesa", Toast.LENGTH_SHORT).show()
            }
        }
    } else {
        // Shows an authentication error when the saved token or host is missing.
        Log.e("ActivarMesa", "Token o FQDN no disponibles")
        Toast.makeText(context, "Error de autenticación", Toast.LENGTH_SHORT).show()
    }
}

// Tapping a zone chip filters the grid by that zone.
internal fun tablesContentZoneClick(zone: Zones, selectedZone: MutableState<Zones?>): () -> Unit =
    { selectedZone.value = zone }
