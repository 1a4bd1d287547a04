/*
 * Handles the outcome of a disable-table request from TableClickAction. Success logs, shows a
 * toast and reloads the area's tables and orders via tablesContentReloadData, while failure only
 * logs and shows a toast without reloading.
 */
package com.talsadex.talsadex_food.ui.cash.attentionArea.tabs

import android.content.Context
import android.util.Log
import androidx.compose.runtime.MutableState
import com.talsadex.talsadex_food.models.api.Tables
import com.talsadex.talsadex_food.viewModel.TableOrderViewModel
import com.talsadex.talsadex_food.viewModel.TableViewModel

/**
 * Result of disabling [table]; always leaves disable-table mode.
 */
internal class DisableTableCallback(
    private val table: Tables,
    private val context: Context,
    private val token: String,
    private val fqdn: String,
    private val areaId: String,
    private val tablesViewModel: TableViewModel,
    private val tableOrderViewModel: TableOrderViewModel,
    private val isDisableTableMode: MutableState<Boolean>
) : (Boolean) -> Unit {
    override fun invoke(success: Boolean) {
        if (success) {
            Log.d("DesactivarMesa", "Mesa ${table.id} desactivada exitosamente")
            android.widget.Toast
                .makeText(context, "Mesa desactivada exitosamente", android.widget.Toast.LENGTH_SHORT)
                .show()
            // Reloading only on success leaves the on-screen table list as it was after a failed
            // request.
            tablesContentReloadData(token, fqdn, areaId, tablesViewModel, tableOrderViewModel)
        } else {
            Log.e("DesactivarMesa", "Error al desactivar la mesa")
            android.widget.Toast
                .makeText(context, "Error al desactivar la mesa", android.widget.Toast.LENGTH_SHORT)
                .show()
        }
        // Runs on both outcomes, so each disable attempt ends disable-table mode and the user must
        // enter it again to disable another table.
        isDisableTableMode.value = false
    }
}
