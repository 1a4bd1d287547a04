/*
 * Draws the green "Si" confirmation button of the enable-table dialog. A click reads the pending
 * table from tableToEnable and calls enableTable with the context and the three view models when a
 * table is set. After that it always closes the dialog and clears the pending table.
 */
package com.talsadex.talsadex_food.ui.waiter

import android.content.Context
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.runtime.Composable
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import com.talsadex.talsadex_food.models.api.Tables
import com.talsadex.talsadex_food.viewModel.EnabledTableViewModel
import com.talsadex.talsadex_food.viewModel.TableOrderViewModel
import com.talsadex.talsadex_food.viewModel.TableViewModel

/**
 * Button that enables the pending table, then closes the enable dialog.
 */
private class TablesEnableButton(
    private val context: Context,
    private val enabledTableViewModel: EnabledTableViewModel,
    private val tablesViewModel: TableViewModel,
    private val tableOrderViewModel: TableOrderViewModel,
    private val tableToEnable: MutableState<Tables?>,
    private val showEnableDialog: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke() {
        // Keyed on context and the three view models only. The state holders are read inside the
        // lambda when the button is clicked, so the pending table used is the one current at click
        // time.
        val onEnableTable = remember(
            context,
            enabledTableViewModel,
            tablesViewModel,
            tableOrderViewModel
        ) {
            {
                val table = tableToEnable.value
                // With no pending table, the click only closes the dialog and clears the state.
                if (table != null) {
                    enableTable(
                        context,
                        enabledTableViewModel,
                        tablesViewModel,
                        tableOrderViewModel,
                        table
                    )
                }
                // Both resets run even when no table was pending, so a click never leaves the
                // dialog open.
                showEnableDialog.value = false
                tableToEnable.value = null
            }
        }
        Button(
            onEnableTable,
            colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF4CAF50)),
            content = { Text("Si") }
        )
    }
}
