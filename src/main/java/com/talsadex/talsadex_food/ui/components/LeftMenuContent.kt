/*
 * Renders the scrollable list of actions in the left floating menu. The cash-register state
 * decides which entries appear and whether the cash action opens or closes the register. Every
 * entry first sets the shared expanded state to false, which closes the menu, and then invokes one
 * of the caller's callbacks, so each action runs only after the collapse has been requested. The
 * column's height is bounded by the parent's measured height, so the list scrolls instead of
 * overflowing.
 */
package com.talsadex.talsadex_food.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccessTimeFilled
import androidx.compose.material.icons.filled.Description
import androidx.compose.material.icons.filled.PointOfSale
import androidx.compose.material.icons.filled.Print
import androidx.compose.material.icons.filled.TableRestaurant
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.talsadex.talsadex_food.R

@Composable
internal fun LeftMenuContent(
    density: Density,
    parentHeightPx: Float,
    isCashOpen: Int?,
    onNavigateToAttentionArea: () -> Unit,
    onOpenCashClick: () -> Unit,
    onCloseCashClick: () -> Unit,
    onNavigateToRecord: () -> Unit,
    onNavigateHistory: () -> Unit,
    onNavigateDocument: () -> Unit,
    expanded: MutableState<Boolean>
) {
    // Fit the menu inside the parent, but never shorter than 120dp
    val maxHeight: Dp = with(density) { (parentHeightPx.toDp() - 32.dp).coerceAtLeast(120.dp) }

    // heightIn caps the column at maxHeight, and verticalScroll lets entries beyond that cap
    // scroll. For example, a 400dp parent gives a 368dp cap, while a 100dp parent gives 68dp,
    // which is raised to the 120dp floor.
    Column(
        modifier = Modifier
            .heightIn(max = maxHeight)
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // Only the value 0 hides the cash-dependent entries. A null value, 1 or any other number
        // counts as open, so a null state shows "Mesa", "Cerrar caja" and "Gastos/Ingresos".
        if (isCashOpen != 0) {
            QuickActionButton(
                Icons.Default.TableRestaurant, "Mesa",
            ) {
                expanded.value = false
                onNavigateToAttentionArea()
            }
        }
        // This entry is always shown. Its label, tint and callback all switch on the same
        // isCashOpen != 0 test, and red marks the closed register.
        QuickActionButton(
            Icons.Default.PointOfSale,
            if (isCashOpen != 0) "Cerrar caja" else "Abrir caja",
            if(isCashOpen != 0) MaterialTheme.colorScheme.primary else Color.Red
        ) {
            expanded.value = false
            if (isCashOpen != 0) onCloseCashClick() else onOpenCashClick()
        }
        if (isCashOpen != 0) {
            QuickActionButton(
                ImageVector.vectorResource(R.drawable.bill_money),
                "Gastos/Ingresos"
            ) {
                expanded.value = false
                onNavigateToRecord()
            }
        }
        QuickActionButton(Icons.Default.AccessTimeFilled, "Historial") {
            expanded.value = false
            onNavigateHistory()
        }
        QuickActionButton(Icons.Default.Print, "Impresora") {
            expanded.value = false
            onNavigateHistory()
        }
        QuickActionButton(Icons.Default.Description, "Documentos") {
            expanded.value = false
            onNavigateDocument()
        }
    }
}
