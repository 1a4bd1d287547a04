/*
 * Turns a tap on one table card into one of four actions, checked in order. A disabled table opens
 * the enable dialog. Change-table mode runs a two-tap move of an order to another table. Disable
 * mode disables a free table. Otherwise the table is passed to onTableSelected. The mode flags and
 * the picked order id live in Compose state objects that the caller owns, so each tap reads their
 * current values and writes them back to advance the flow. Server calls read the token and fqdn
 * from the "app_prefs" shared preferences, point the view model at that fqdn, then hand it a
 * result callback that finishes the flow.
 */
package com.talsadex.talsadex_food.ui.waiter

import android.content.Context
import android.util.Log
import android.widget.Toast
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.talsadex.talsadex_food.models.api.TableOrder
import com.talsadex.talsadex_food.models.api.Tables
import com.talsadex.talsadex_food.viewModel.ChangeOrdenViewModel
import com.talsadex.talsadex_food.viewModel.DisabledTableViewModel
import com.talsadex.talsadex_food.viewModel.TableOrderViewModel
import com.talsadex.talsadex_food.viewModel.TableViewModel

/** onClick logic for a TableCard (table selection / change-mode / disable-mode). */
internal class TableCardClickAction(
    private val table: Tables,
    private val context: Context,
    private val changeOrdenViewModel: ChangeOrdenViewModel,
    private val disabledTableViewModel: DisabledTableViewModel,
    private val onTableSelected: (
        tableId: String,
        tableNumber: String,
        statusTable: String,
        typeClient: String,
        ordenNumber: String
    ) -> Unit,
    private val tableToEnableState: MutableState<Tables?>,
    private val showEnableDialogState: MutableState<Boolean>,
    private val isChangeTableModeState: MutableState<Boolean>,
    private val selectedOrderIdState: MutableIntState,
    private val tableOrder: List<TableOrder>,
    private val tablesViewModel: TableViewModel,
    private val tableOrderViewModel: TableOrderViewModel,
    private val isDisableTableModeState: MutableState<Boolean>,
) : () -> Unit {
    /**
     * Private copies of the constructor parameters; invoke reads only these copies.
     */
    private val table_ = table
    private val context_ = context
    private val changeOrdenViewModel_ = changeOrdenViewModel
    private val disabledTableViewModel_ = disabledTableViewModel
    private val onTableSelected_ = onTableSelected
    private val tableToEnableState_ = tableToEnableState
    private val showEnableDialogState_ = showEnableDialogState
    private val isChangeTableModeState_ = isChangeTableModeState
    private val selectedOrderIdState_ = selectedOrderIdState
    private val tableOrder_ = tableOrder
    private val tablesViewModel_ = tablesViewModel
    private val tableOrderViewModel_ = tableOrderViewModel
    private val isDisableTableModeState_ = isDisableTableModeState

    /**
     * The branches are exclusive and checked in order, so a disabled table always opens the enable
     * dialog, even while change or disable mode is on; those modes only ever act on enabled
     * tables.
     */
    override fun invoke() {
        if (!table_.enabled) {
            // The target table is stored before the dialog flag is raised, so a dialog shown from
            // these two states already has its table.
            tableToEnableState_.value = table_
            showEnableDialogState_.value = true
        } else if (isChangeTableModeState_.value) {
            // A value of -1 means no order has been picked yet, so this is the first tap of the
            // move; any other value is the order id chosen on the first tap.
            if (selectedOrderIdState_.intValue == -1) {
                // Status id 2 is the occupied state the first tap requires. For example, tapping
                // occupied table 5 whose order is 42 sets the picked id to 42; a later tap on free
                // table 7 sends changeOrden with ordenId 42 and tableId 7.
                if (table_.status_table.id == 2) {
                    // PRIMER PASO: Seleccionar mesa ocupada para obtener su orden
                    val orderIdForThisTable = getOrderIdForTable(tableOrder_, table_.id)
                    if (orderIdForThisTable != null) {
                        selectedOrderIdState_.intValue = orderIdForThisTable
                        Log.d("CambioMesa", "Orden seleccionada: ID ${orderIdForThisTable} para la mesa ${table_.id}")
                        Toast.makeText(context_, "Orden $orderIdForThisTable seleccionada. Ahora elige una mesa libre", Toast.LENGTH_SHORT).show()
                    } else {
                        // No order matched this table, so the picked id stays -1 and change mode
                        // stays on; the waiter can tap another occupied table.
                        Log.d("CambioMesa", "No se encontró orden para la mesa ${table_.id}")
                        Toast.makeText(context_, "No se encontró orden para esta mesa", Toast.LENGTH_SHORT).show()
                    }
                } else {
                    // A tap on a table that is not occupied only shows a hint during the first
                    // step and changes no state.
                    Toast.makeText(context_, "Selecciona una mesa OCUPADA primero", Toast.LENGTH_SHORT).show()
                }
            } else {
                // SEGUNDO PASO: Seleccionar mesa libre y ejecutar cambio
                if (table_.status_table.id == 1 && table_.enabled) {
                    // Status id 1 is the free state here. Missing keys read as empty strings, and
                    // the ?: covers a null return, so both values are non-null.
                    val prefs = context_.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
                    val userToken = prefs.getString("token", "") ?: ""
                    val userFqdn = prefs.getString("fqdn", "") ?: ""

                    // Both credentials must be non-empty. The api service is pointed at the fqdn
                    // before the request is sent with the token.
                    if (userToken.isNotEmpty() && userFqdn.isNotEmpty()) {
                        changeOrdenViewModel_.initializeApiService(userFqdn)

                        // Change mode and the selected id are not reset here;
                        // ChangeTableResult receives both states to finish the flow.
                        changeOrdenViewModel_.changeOrden(
                            token = userToken,
                            ordenId = selectedOrderIdState_.intValue,
                            tableId = table_.id,
                            onResult = ChangeTableResult(
                                table = table_,
                                context = context_,
                                selectedOrderId = selectedOrderIdState_,
                                tablesViewModel = tablesViewModel_,
                                tableOrderViewModel = tableOrderViewModel_,
                                isChangeTableMode = isChangeTableModeState_,
                            )
                        )
                    } else {
                        Log.e("CambioMesa", "Token o FQDN no disponibles")
                        Toast.makeText(context_, "Error de autenticación", Toast.LENGTH_SHORT).show()
                        // Without credentials the move is aborted: the picked order is cleared to
                        // -1 and change mode is switched off, so the next tap is handled in normal
                        // mode.
                        selectedOrderIdState_.intValue = -1
                        isChangeTableModeState_.value = false
                    }
                } else {
                    // The second tap must land on a free table; any other tap keeps the picked
                    // order and the mode so the waiter can retry.
                    Toast.makeText(context_, "Selecciona una mesa LIBRE para el cambio", Toast.LENGTH_SHORT).show()
                }
            }
        } else if (isDisableTableModeState_.value) {
            // Desactivar mesa mode
            if (table_.status_table.id == 1) {
                // Obtener token y fqdn
                val prefs = context_.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
                // This is the same credential lookup as in the change flow, with empty strings for
                // missing values.
                val userToken = prefs.getString("token", "") ?: ""
                val userFqdn = prefs.getString("fqdn", "") ?: ""

                if (userToken.isNotEmpty() && userFqdn.isNotEmpty()) {
                    disabledTableViewModel_.initializeApiService(userFqdn)

                    // This branch leaves disable mode on; the mode state is handed to
                    // DisableTableResult together with the view models.
                    disabledTableViewModel_.disableTable(
                        userToken,
                        table_.id,
                        DisableTableResult(
                            table = table_,
                            context = context_,
                            tablesViewModel = tablesViewModel_,
                            tableOrderViewModel = tableOrderViewModel_,
                            isDisableTableMode = isDisableTableModeState_,
                        )
                    )
                } else {
                    Log.e("DesactivarMesa", "Token o FQDN no disponibles")
                    Toast.makeText(context_, "Error de autenticación", Toast.LENGTH_SHORT).show()
                    // Missing credentials switch disable mode off without sending any request.
                    isDisableTableModeState_.value = false
                }
            } else {
                // Only free tables (status id 1) may be disabled; other taps just show the message
                // and keep the mode on.
                Toast.makeText(context_, "Solo puedes desactivar mesas LIBRES", Toast.LENGTH_SHORT).show()
            }
        } else {
            // Modo normal: seleccionar mesa
            if (table_.enabled) {
                // Normal mode passes the table id and status id as strings and is_delivery as
                // typeClient. The order number is the literal text "null", not a null value.
                onTableSelected_(
                    table_.id.toString(),
                    table_.number,
                    table_.status_table.id.toString(),
                    table_.is_delivery,
                    "null"
                )
            }
        }
    }
}
