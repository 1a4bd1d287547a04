/*
 * Confirm button of the enable-table dialog. The click handler is remembered against the values
 * passed to tablesContentEnableTable, so recomposition keeps the same lambda until one of them
 * changes. When clicked, it reads the pending table from tableToEnable and starts the enable
 * request if there is one, then closes the dialog and clears the pending table.
 */
package com.talsadex.talsadex_food.ui.cash.attentionArea.tabs

import android.content.Context
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.talsadex.talsadex_food.models.api.Tables
import com.talsadex.talsadex_food.viewModel.EnabledTableViewModel
import com.talsadex.talsadex_food.viewModel.TableOrderViewModel
import com.talsadex.talsadex_food.viewModel.TableViewModel

/**
 * Confirm button of the enable-table dialog: enables the pending table, then closes the dialog.
 */
@Composable
internal fun TablesContentButton(
    context: Context,
    enabledTableViewModel: EnabledTableViewModel,
    token: String,
    fqdn: String,
    areaId: String,
    tablesViewModel: TableViewModel,
    tableOrderViewModel: TableOrderViewModel,
    tableToEnable: MutableState<Tables?>,
    showEnableDialog: MutableState<Boolean>
) {
    val onClick = remember(context, enabledTableViewModel, token, fqdn, areaId, tablesViewModel, tableOrderViewModel) {
        {
            // Read at click time, not at composition, so it takes whatever table TableClickAction
            // last stored. It is copied to a local so the request keeps it after the state is set
            // to null below.
            val selectedTables = tableToEnable.value
            if (selectedTables != null) {
                tablesContentEnableTable(
                    context,
                    enabledTableViewModel,
                    token,
                    fqdn,
                    areaId,
                    tablesViewModel,
                    tableOrderViewModel,
                    selectedTables
                )
            }
            // Both resets run even when no table was pending, so the dialog always closes on
            // confirm.
            showEnableDialog.value = false
            tableToEnable.value = null
        }
    }

    Button(
        onClick = onClick,
        colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF4CAF50))
    ) {
        androidx.compose.foundation.layout.Row {
            androidx.compose.material3.Icon(
                imageVector = androidx.compose.material.icons.Icons.Default.Check,
                contentDescription = "Habilitar",
                tint = Color.White,
                modifier = Modifier.size(20.dp)
            )
            androidx.compose.foundation.layout.Spacer(modifier = Modifier.width(8.dp))
            androidx.compose.material3.Text("Sí, Habilitar", color = Color.White)
        }
    }
}
