/*
 * Draws the header row above the pending-order list, with a count badge, a title and a switch for
 * splitting identical orders. The switch appears only when the loaded configuration has
 * divided_items set. Toggling it updates CashViewModel and saves the choice to SharedPreferences.
 * Its checked state comes from the dividirOrdenes State supplied by the caller.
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
import androidx.compose.foundation.lazy.LazyItemScope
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

/**
 * Used as the header item lambda of a lazy list. The item scope argument is accepted but never
 * used.
 */
class OrdenesHeaderItem (
    private val configurationViewModel: ConfigurationViewModel,
    private val cajaViewModel: CashViewModel,
    private val context: Context,
    private val localOrden: List<LocalOrden>,
    private val dividirOrdenes: State<Boolean>
) : @Composable (LazyItemScope) -> Unit {

    @Composable
    override fun invoke(itemScope: LazyItemScope) {
        // The children are laid out left to right in a single full-width row and centred
        // vertically.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 4.dp, vertical = 4.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {


            // Round badge with the number of pending orders
            Surface(
                shape = CircleShape,
                modifier = Modifier.size(28.dp),
                color = Color(0xFF003366)
            ) {
                // The count is localOrden.size, read at composition, so three pending orders show
                // "3". An empty list shows "0".
                Box(contentAlignment = Alignment.Center) {
                    Text(
                        text = localOrden.size.toString(),
                        style = MaterialTheme.typography.labelMedium,
                        color = Color.White                           // color del número
                    )
                }
            }
            // Gap between the badge and the title.
            Spacer(modifier = Modifier.width(8.dp))

            Text(
                text = "Por solicitar",
                style = MaterialTheme.typography.titleMedium,
                color = Color(0xFF003366),
                fontWeight = FontWeight.Bold
            )

            // Wider gap before the optional checkbox and its label.
            Spacer(modifier = Modifier.width(16.dp))
          
            // Reading configurations.value here makes the header recompose when the configuration
            // is loaded or changed.
            val configurations = configurationViewModel.configurations.value
            // A null value, e.g. before configurations load, or divided_items being false hides
            // the checkbox.
            if (configurations != null && configurations.divided_items) {


                // The checkbox is controlled: it shows dividirOrdenes.value and flips only when
                // that State changes. The change handler updates the view model and writes
                // "dividir_ordenes" to "app_prefs". The apply() call updates the in-memory
                // preferences at once and writes them to disk in the background.
                Checkbox(
                    checked = dividirOrdenes.value,
                    onCheckedChange = { checked ->
                        cajaViewModel.updateDividirOrdenes(checked)
                        context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
                            .edit()
                            .putBoolean("dividir_ordenes", checked)
                            .apply()
                    }
                )
            }

            // The label is outside the condition, so it is drawn whether or not the checkbox is
            // shown.
            Text(
                text = "Dividir ordenes iguales",
                style = MaterialTheme.typography.bodySmall,
                color = Color(0xFF003366)
            )
        }
    }
}
