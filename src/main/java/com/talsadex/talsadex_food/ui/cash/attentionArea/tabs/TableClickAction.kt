/*
 * Decides what a click on a table does, checking in a fixed order: a disabled table always opens
 * the enable dialog, then change-table mode is handled, then disable-table mode, and otherwise an
 * enabled table is opened through onTableSelected. Change-table mode is a two-click flow held in
 * selectedOrderId, where -1 means no order has been picked yet: the first click takes the order of
 * an occupied table, and the second sends the move to a free table. Requests go through the change
 * and disable view models, using a token and fqdn read from the app_prefs shared preferences, and
 * their results are handled by ChangeOrderCallback and DisableTableCallback.
 */
package com.talsadex.talsadex_food.ui.cash.attentionArea.tabs

import android.content.Context
import android.util.Log
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.talsadex.talsadex_food.models.api.TableOrder
import com.talsadex.talsadex_food.models.api.Tables
import com.talsadex.talsadex_food.viewModel.ChangeOrdenViewModel
import com.talsadex.talsadex_food.viewModel.DisabledTableViewModel
import com.talsadex.talsadex_food.viewModel.TableOrderViewModel
import com.talsadex.talsadex_food.viewModel.TableViewModel

/**
 * Click on a table: asks to enable a disabled table, drives the change-table and
 * disable-table modes, or otherwise opens the table.
 */
internal class TableClickAction(
    private val table: Tables,
    private val context: Context,
    private val changeOrdenViewModel: ChangeOrdenViewModel,
    private val disabledTableViewModel: DisabledTableViewModel,
    private val onTableSelected: (String, String, String) -> Unit,
    private val tableToEnable: MutableState<Tables?>,
    private val showEnableDialog: MutableState<Boolean>,
    private val isChangeTableMode: MutableState<Boolean>,
    private val selectedOrderId: MutableIntState,
    private val tableOrder: List<TableOrder>,
    private val token: String,
    private val fqdn: String,
    private val areaId: String,
    private val tablesViewModel: TableViewModel,
    private val tableOrderViewModel: TableOrderViewModel,
    private val isDisableTableMode: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // Branch order matters: because the disabled check comes first, clicking a disabled table
        // in either mode opens the enable dialog instead of advancing that mode, and if both mode
        // flags were set, change-table mode wins.
        when {
            !table.enabled -> {
                // Stored for TablesContentButton, which enables this table when the dialog is
                // confirmed.
                tableToEnable.value = table
                showEnableDialog.value = true
            }
            isChangeTableMode.value -> {
                // First pick an occupied table's order, then a free target table
                if (selectedOrderId.intValue == -1) {
                    // Only status id 2 is accepted as a source; any other status gets the "pick an
                    // occupied table first" toast, and the selection stays at -1.
                    if (table.status_table.id == 2) {
                        // Looks up this table's order in the tableOrder list passed in; a null
                        // result leaves the selection at -1 so the user can click another table.
                        val ordenId = tablesContentGetOrderIdForTable(tableOrder, table.id)
                        if (ordenId != null) {
                            selectedOrderId.intValue = ordenId
                            Log.d("CambioMesa", "Orden seleccionada: ID $ordenId para la mesa ${table.id}")
                            android.widget.Toast
                                .makeText(context, "Orden $ordenId seleccionada. Ahora elige una mesa libre", android.widget.Toast.LENGTH_SHORT)
                                .show()
                        } else {
                            Log.d("CambioMesa", "No se encontró orden para la mesa ${table.id}")
                            android.widget.Toast
                                .makeText(context, "No se encontró orden para esta mesa", android.widget.Toast.LENGTH_SHORT)
                                .show()
                        }
                    } else {
                        android.widget.Toast
                            .makeText(context, "Selecciona una mesa OCUPADA primero", android.widget.Toast.LENGTH_SHORT)
                            .show()
                    }
                } else if (table.status_table.id == 1 && table.enabled) {
                    // Credentials come from shared preferences, with an empty string for a missing
                    // key. These locals shadow the constructor's token and fqdn, which are passed
                    // on only for the reload after the move.
                    val prefs = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
                    val token = prefs.getString("token", "") ?: ""
                    val fqdn = prefs.getString("fqdn", "") ?: ""
                    if (token.isNotEmpty() && fqdn.isNotEmpty()) {
                        changeOrdenViewModel.initializeApiService(fqdn)
                        changeOrdenViewModel.changeOrden(
                            token = token,
                            ordenId = selectedOrderId.intValue,
                            tableId = table.id,
                            onResult = ChangeOrderCallback(
                                table = table,
                                context = context,
                                selectedOrderId = selectedOrderId,
                                token = this.token,
                                fqdn = this.fqdn,
                                areaId = areaId,
                                tablesViewModel = tablesViewModel,
                                tableOrderViewModel = tableOrderViewModel,
                                isChangeTableMode = isChangeTableMode
                            )
                        )
                    } else {
                        Log.e("CambioMesa", "Token o FQDN no disponibles")
                        android.widget.Toast
                            .makeText(context, "Error de autenticación", android.widget.Toast.LENGTH_SHORT)
                            .show()
                        // Without credentials the move is abandoned: the picked order is dropped
                        // and change-table mode ends, which is the same state the callback leaves.
                        selectedOrderId.intValue = -1
                        isChangeTableMode.value = false
                    }
                } else {
                    android.widget.Toast
                        .makeText(context, "Selecciona una mesa LIBRE para el cambio", android.widget.Toast.LENGTH_SHORT)
                        .show()
                }
            }
            isDisableTableMode.value -> {
                // Only tables with status id 1 can be disabled; other tables get a toast, and the
                // mode stays on for another try.
                if (table.status_table.id == 1) {
                    val prefs = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
                    val token = prefs.getString("token", "") ?: ""
                    val fqdn = prefs.getString("fqdn", "") ?: ""
                    if (token.isNotEmpty() && fqdn.isNotEmpty()) {
                        disabledTableViewModel.initializeApiService(fqdn)
                        disabledTableViewModel.disableTable(
                            token = token,
                            tableId = table.id,
                            onResult = DisableTableCallback(
                                table = table,
                                context = context,
                                token = this.token,
                                fqdn = this.fqdn,
                                areaId = areaId,
                                tablesViewModel = tablesViewModel,
                                tableOrderViewModel = tableOrderViewModel,
                                isDisableTableMode = isDisableTableMode
                            )
                        )
                    } else {
                        Log.e("DesactivarMesa", "Token o FQDN no disponibles")
                        android.widget.Toast
                            .makeText(context, "Error de autenticación", android.widget.Toast.LENGTH_SHORT)
                            .show()
                        // Missing credentials end disable-table mode, just as a completed request
                        // would.
                        isDisableTableMode.value = false
                    }
                } else {
                    android.widget.Toast
                        .makeText(context, "Solo puedes desactivar mesas LIBRES", android.widget.Toast.LENGTH_SHORT)
                        .show()
                }
            }
            else -> {
                // Always true here, because disabled tables are caught by the first branch. The
                // selection callback receives the id, number and status id as strings.
                if (table.enabled) {
                    onTableSelected(
                        table.id.toString(),
                        table.number,
                        table.status_table.id.toString()
                    )
                }
            }
        }
    }
}
