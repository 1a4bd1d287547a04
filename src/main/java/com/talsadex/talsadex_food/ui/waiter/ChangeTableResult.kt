/*
 * Handles the outcome of moving the selected order to another table. On true it logs the move,
 * shows a short success toast and calls reloadData with the context and both view models. On false
 * it logs an error and shows a failure toast. In both cases it then clears the selected order and
 * leaves change-table mode.
 */
package com.talsadex.talsadex_food.ui.waiter

import android.content.Context
import android.util.Log
import android.widget.Toast
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.talsadex.talsadex_food.models.api.Tables
import com.talsadex.talsadex_food.viewModel.TableOrderViewModel
import com.talsadex.talsadex_food.viewModel.TableViewModel

/**
 * Handles the result of moving the selected order to another table.
 */
internal class ChangeTableResult(
    private val table: Tables,
    private val context: Context,
    private val selectedOrderId: MutableIntState,
    private val tablesViewModel: TableViewModel,
    private val tableOrderViewModel: TableOrderViewModel,
    private val isChangeTableMode: MutableState<Boolean>,
) : Function1<Boolean, Unit> {

    override fun invoke(it: Boolean) {
        if (it) {
            Log.d("CambioMesa", "Orden ${selectedOrderId.intValue} movida a mesa ${table.id} exitosamente")
            Toast.makeText(context, "Mesa cambiada exitosamente", Toast.LENGTH_SHORT).show()
            // Only a successful move calls reloadData, so after a failure the screen keeps its
            // current data.
            reloadData(context, tablesViewModel, tableOrderViewModel)
        } else {
            Log.e("CambioMesa", "Error al cambiar la orden")
            Toast.makeText(context, "Error al cambiar la mesa", Toast.LENGTH_SHORT).show()
        }
        // This runs after both branches, so a failed move also drops the selection and exits the
        // mode. The user has to pick the order again to retry.
        selectedOrderId.intValue = -1
        isChangeTableMode.value = false
    }
}
