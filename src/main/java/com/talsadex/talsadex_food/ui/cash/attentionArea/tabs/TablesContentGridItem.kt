/*
 * Renders one table cell of a lazy grid: it takes the table at the given index, finds its zone
 * name and waiter, and shows a TableCard. The card's click handler is a remembered
 * TableClickAction built from the screen's view models, session values and shared dialog and mode
 * state.
 */
package com.talsadex.talsadex_food.ui.cash.attentionArea.tabs

import android.content.Context

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.talsadex.talsadex_food.models.api.TableOrder
import com.talsadex.talsadex_food.models.api.Tables
import com.talsadex.talsadex_food.models.api.Zones
import com.talsadex.talsadex_food.ui.components.cards.TableCard
import com.talsadex.talsadex_food.viewModel.ChangeOrdenViewModel
import com.talsadex.talsadex_food.viewModel.DisabledTableViewModel
import com.talsadex.talsadex_food.viewModel.TableOrderViewModel
import com.talsadex.talsadex_food.viewModel.TableViewModel

internal class TablesContentGridItem(
    private val items: List<Tables>,
    private val zonesList: List<Zones>,
    private val tableOrder: List<TableOrder>,
    private val context: Context,
    private val changeOrdenViewModel: ChangeOrdenViewModel,
    private val token: String,
    private val fqdn: String,
    private val areaId: String,
    private val tablesViewModel: TableViewModel,
    private val tableOrderViewModel: TableOrderViewModel,
    private val disabledTableViewModel: DisabledTableViewModel,
    private val onTableSelected: (String, String, String) -> Unit,
    private val tableToEnable: MutableState<Tables?>,
    private val showEnableDialog: MutableState<Boolean>,
    private val isChangeTableMode: MutableState<Boolean>,
    private val selectedOrderId: MutableIntState,
    private val isDisableTableMode: MutableState<Boolean>
) {
    @Composable
    fun invoke(scope: LazyGridItemScope, index: Int) {
        val table = items[index]
        // The first zone whose id equals the table's zone_id wins; with no match the label is "SIN
        // ZONA", e.g. zone_id 7 against zones 3 and 5.
        val zoneName = zonesList.firstOrNull { it.id == table.zone_id }?.name ?: "SIN ZONA"
        val waiterName = tableOrder.tablesContentWaiterForTable(table.id)
        TableCard(
            table = table,
            zoneName = zoneName,
            waiterName = waiterName,
            onClick = remember(table, tableOrder, context, changeOrdenViewModel, token, fqdn, areaId, tablesViewModel, tableOrderViewModel, disabledTableViewModel, onTableSelected) { TableClickAction(table, context, changeOrdenViewModel, disabledTableViewModel, onTableSelected, tableToEnable, showEnableDialog, isChangeTableMode, selectedOrderId, tableOrder, token, fqdn, areaId, tablesViewModel, tableOrderViewModel, isDisableTableMode) },
            modifier = Modifier.padding(4.dp)
        )
    }
}
