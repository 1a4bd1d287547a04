/*
 * Draws the header row of the pending-order list: a dark blue circular badge with the count of
 * local order lines, the label "Por solicitar", and a checkbox for splitting equal orders. The
 * checkbox appears only when the loaded configuration enables divided_items. The class just holds
 * the view models, context and shared state it is given. Content reads them each time it composes,
 * so the badge count and the checkbox follow changes in localOrden and dividirOrdenes.
 */
package com.talsadex.talsadex_food.ui.cash.teamSize

import android.content.Context
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.talsadex.talsadex_food.models.api.LocalOrden
import com.talsadex.talsadex_food.viewModel.CashViewModel
import com.talsadex.talsadex_food.viewModel.ConfigurationViewModel

// ════════════════════════════════════════════
//  SUBCOMPONENT: Header (Por solicitar + Dividir ordenes)
// ════════════════════════════════════════════

internal class TabletPortraitHeader(
    private val configurationViewModel: ConfigurationViewModel,
    private val cajaViewModel: CashViewModel,
    private val context: Context,
    private val localOrden: SnapshotStateList<LocalOrden>,
    private val dividirOrdenes: State<Boolean>
) {
    @Composable
    fun Content() {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 4.dp, vertical = 4.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The 28 dp circle holds the count badge; with 12 lines in localOrden it shows "12".
            Surface(
                modifier = Modifier.size(28.dp),
                shape = CircleShape,
                color = Color(0xFF003366)
            ) {
                SubBadges(localOrden)
            }
            Spacer(modifier = Modifier.width(8.dp))
            Text(
                text = "Por solicitar",
                color = Color(0xFF003366),
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.titleMedium
            )
            Spacer(modifier = Modifier.width(16.dp))
            // configurations.value may be null before loading; comparing with true hides the
            // checkbox both then and when divided_items is false.
            val config = configurationViewModel.configurations.value
            if (config?.divided_items == true) {
                // The box shows dividirOrdenes rather than a local flag, so a tap changes it on
                // screen only once that state changes. The callback forwards the new value to the
                // view model and also stores it under "dividir_ordenes" in the private "app_prefs"
                // preferences, which apply writes in the background.
                val isChecked = dividirOrdenes.value
                Checkbox(
                    checked = isChecked,
                    onCheckedChange = { checked ->
                        cajaViewModel.updateDividirOrdenes(checked)
                        context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
                            .edit().putBoolean("dividir_ordenes", checked).apply()
                    }
                )
                Text(
                    text = "Dividir ordenes iguales",
                    color = Color(0xFF003366),
                    style = MaterialTheme.typography.bodySmall
                )
            }
        }
    }
}

/**
 * Badge content: the number of lines waiting to be sent, as in OrdenesHeaderItem.
 */
@Composable
private fun SubBadges(localOrden: List<LocalOrden>) {
    // Reading size from the snapshot list during composition makes the badge recompose when lines
    // are added or removed; an empty list shows "0".
    Box(contentAlignment = Alignment.Center) {
        Text(
            text = localOrden.size.toString(),
            style = MaterialTheme.typography.labelMedium,
            color = Color.White
        )
    }
}
