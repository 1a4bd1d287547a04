/*
 * Handles the outcome of a disable-table request. On true it logs, shows a success toast and calls
 * reloadData with the context and both view models. On false it logs an error and shows a failure
 * toast. Disable-table mode is switched off in both cases.
 */
package com.talsadex.talsadex_food.ui.waiter

import android.content.Context
import android.util.Log
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.talsadex.talsadex_food.models.api.Tables
import com.talsadex.talsadex_food.viewModel.TableOrderViewModel
import com.talsadex.talsadex_food.viewModel.TableViewModel

/**
 * Handles the result of disabling a table.
 */
internal class DisableTableResult(
    private val table: Tables,
    private val context: Context,
    private val tablesViewModel: TableViewModel,
    private val tableOrderViewModel: TableOrderViewModel,
    private val isDisableTableMode: MutableState<Boolean>,
) : Function1<Boolean, Unit> {

    override fun invoke(it: Boolean) {
        if (it) {
            Log.d("DesactivarMesa", "Mesa ${table.id} desactivada exitosamente")
            Toast.makeText(context, "Mesa desactivada exitosamente", Toast.LENGTH_SHORT).show()
            reloadData(context, tablesViewModel, tableOrderViewModel)
        } else {
            Log.e("DesactivarMesa", "Error al desactivar la mesa")
            Toast.makeText(context, "Error al desactivar la mesa", Toast.LENGTH_SHORT).show()
        }
        // This runs on both branches, so a failure also closes the mode instead of leaving it open
        // for another attempt.
        isDisableTableMode.value = false
    }
}
