/*
 * Draws one table card of the waiters' grid and decides how it looks in the current mode. For the
 * item at the given index, it looks up the zone name and waiter and builds a remembered
 * TableCardClickAction that shares the same states. It then derives the border width, border color
 * and background from the mode flags, the picked order id, and the table's status and enabled
 * flag. Because it reads the states' values while composing, a change of mode or picked order
 * recomposes the cards and moves the highlight.
 */
package com.talsadex.talsadex_food.ui.waiter

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.talsadex.talsadex_food.models.api.TableOrder
import com.talsadex.talsadex_food.models.api.Tables
import com.talsadex.talsadex_food.models.api.Zones
import com.talsadex.talsadex_food.ui.components.cards.TableCard
import com.talsadex.talsadex_food.viewModel.ChangeOrdenViewModel
import com.talsadex.talsadex_food.viewModel.DisabledTableViewModel
import com.talsadex.talsadex_food.viewModel.TableOrderViewModel
import com.talsadex.talsadex_food.viewModel.TableViewModel

/**
 * Lambda that draws one grid item (a TableCard) and resolves its click action.
 *
 * Uses LazyGridItemScope.
 */
internal class TablesGridItemContent(
    private val items: List<Tables>,
    private val zones: List<Zones>,
    private val tableOrder: List<TableOrder>,
    private val context: Context,
    private val changeOrdenViewModel: ChangeOrdenViewModel,
    private val tablesViewModel: TableViewModel,
    private val tableOrderViewModel: TableOrderViewModel,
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
    private val isDisableTableModeState: MutableState<Boolean>,
) {
    /**
     * Private copies of the constructor parameters that invoke uses.
     */
    private val items_ = items
    private val zones_ = zones
    private val tableOrder_ = tableOrder
    private val context_ = context
    private val changeOrdenViewModel_ = changeOrdenViewModel
    private val tablesViewModel_ = tablesViewModel
    private val tableOrderViewModel_ = tableOrderViewModel
    private val disabledTableViewModel_ = disabledTableViewModel
    private val onTableSelected_ = onTableSelected
    private val tableToEnableState_ = tableToEnableState
    private val showEnableDialogState_ = showEnableDialogState
    private val isChangeTableModeState_ = isChangeTableModeState
    private val selectedOrderIdState_ = selectedOrderIdState
    private val isDisableTableModeState_ = isDisableTableModeState

    @Composable
    operator fun invoke(scope: LazyGridItemScope, index: Int) {
        val item = this.items_.get(index)
        // The first zone whose id equals the table's zone_id names it; with no match, the card
        // shows "SIN ZONA".
        val zoneName = this.zones_.firstOrNull { it.id == item.zone_id }?.name ?: "SIN ZONA"
        val waiterName = getWaiterForTable(this.tableOrder_, item.id)
        // The click action is kept across recompositions and rebuilt only when one of these keys
        // changes, such as a new item or tableOrder list. The state holders are not keys, but the
        // action reads their values when tapped, so it still sees the current modes.
        val onClick = remember(
            item,
            this.tableOrder_,
            this.context_,
            this.changeOrdenViewModel_,
            this.tablesViewModel_,
            this.tableOrderViewModel_,
            this.disabledTableViewModel_,
            this.onTableSelected_
        ) {
            TableCardClickAction(
                item,
                this.context_,
                this.changeOrdenViewModel_,
                this.disabledTableViewModel_,
                this.onTableSelected_,
                this.tableToEnableState_,
                this.showEnableDialogState_,
                this.isChangeTableModeState_,
                this.selectedOrderIdState_,
                this.tableOrder_,
                this.tablesViewModel_,
                this.tableOrderViewModel_,
                this.isDisableTableModeState_
            )
        }
        // Border marks the tables that can be picked in the current change/disable step
        val stroke = if (isChangeTableModeState_.value
            && selectedOrderIdState_.intValue == -1
            && item.status_table.id == 2
        ) {
            // In the first step of a move, occupied tables (status 2) are outlined while no order
            // is picked (-1).
            3.dp
        } else if (isChangeTableModeState_.value
            && selectedOrderIdState_.intValue != -1
            && item.status_table.id == 1
        ) {
            // In the second step, once an order id is picked, free tables (status 1) are outlined
            // instead, so an occupied table drops from 3dp to 0dp after the first tap.
            3.dp
        } else if (isDisableTableModeState_.value && item.status_table.id == 1) {
            // Disable mode outlines free tables.
            3.dp
        } else {
            0.dp
        }
        // Colors follow the same conditions as the width: yellow for occupied tables in the first
        // step, green for free tables in the second step, and red for free, enabled tables in
        // disable mode.
        val strokeColor = if (isChangeTableModeState_.value
            && selectedOrderIdState_.intValue == -1
            && item.status_table.id == 2
        ) {
            Color.Yellow
        } else if (isChangeTableModeState_.value
            && selectedOrderIdState_.intValue != -1
            && item.status_table.id == 1
        ) {
            Color.Green
        } else if (isDisableTableModeState_.value && item.status_table.id == 1 && item.enabled) {
            Color.Red
        } else {
            Color.Transparent
        }
        // Disabled tables get a half-transparent gray fill whatever the mode.
        val backgroundColor = if (!item.enabled) {
            Color.Gray.copy(alpha = 0.5f)
        } else {
            Color.Transparent
        }
        // Padding comes first, so the border and background are drawn inside a 4dp gap around each
        // card, both with 8dp rounded corners.
        TableCard(
            item,
            zoneName,
            waiterName,
            onClick,
            Modifier.padding(4.dp)
                .border(stroke, strokeColor, RoundedCornerShape(8.dp))
                .background(backgroundColor, RoundedCornerShape(8.dp))
        )
    }
}
