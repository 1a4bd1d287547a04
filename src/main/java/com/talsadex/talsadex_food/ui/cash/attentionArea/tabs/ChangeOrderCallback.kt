/*
 * Handles the outcome of a move-order request started by TableClickAction. On success it logs,
 * shows a short toast and reloads the area's tables and table orders through
 * tablesContentReloadData; on failure it only logs and shows a toast. Either way it clears the
 * selected order and leaves change-table mode, so the next table click starts a new selection.
 */
package com.talsadex.talsadex_food.ui.cash.attentionArea.tabs

import android.content.Context
import android.util.Log
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.talsadex.talsadex_food.models.api.Tables
import com.talsadex.talsadex_food.viewModel.TableOrderViewModel
import com.talsadex.talsadex_food.viewModel.TableViewModel

/**
 * Result of moving the selected order to [table]; always leaves change-table mode.
 */
internal class ChangeOrderCallback(
    private val table: Tables,
    private val context: Context,
    private val selectedOrderId: MutableIntState,
    private val token: String,
    private val fqdn: String,
    private val areaId: String,
    private val tablesViewModel: TableViewModel,
    private val tableOrderViewModel: TableOrderViewModel,
    private val isChangeTableMode: MutableState<Boolean>
) : (Boolean) -> Unit {
    override fun invoke(success: Boolean) {
        if (success) {
            Log.d(
                "CambioMesa",
                "Orden ${selectedOrderId.intValue} movida a mesa ${table.id} exitosamente"
            )
            android.widget.Toast
                .makeText(context, "Mesa cambiada exitosamente", android.widget.Toast.LENGTH_SHORT)
                .show()
            tablesContentReloadData(token, fqdn, areaId, tablesViewModel, tableOrderViewModel)
        } else {
            Log.e("CambioMesa", "Error al cambiar la orden")
            android.widget.Toast
                .makeText(context, "Error al cambiar la mesa", android.widget.Toast.LENGTH_SHORT)
                .show()
        }
        // -1 is the no-order marker that TableClickAction checks, and resetting it after a failure
        // too means a failed move does not keep the old order selected.
        selectedOrderId.intValue = -1
        isChangeTableMode.value = false
    }
}
