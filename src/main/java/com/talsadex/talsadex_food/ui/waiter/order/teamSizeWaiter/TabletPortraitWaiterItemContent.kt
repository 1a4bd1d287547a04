/*
 * Draws the header row of the waiter's pending-items list for tablet portrait. It shows a round
 * badge with the number of entries in localOrdenWaiter, a "Por solicitar" title and, only when the
 * loaded configuration has divided_items set to true, a checkbox for splitting equal orders. The
 * checkbox does not keep its own state: its value is read from dividirOrdenes on each
 * recomposition. A change goes to WaiterViewModel and is also saved in SharedPreferences.
 */
package com.talsadex.talsadex_food.ui.waiter.order.teamSizeWaiter

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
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
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.talsadex.talsadex_food.models.api.LocalOrdenFood
import com.talsadex.talsadex_food.viewModel.ConfigurationViewModel
import com.talsadex.talsadex_food.viewModel.WaiterViewModel

//Contenido para Tablet Portrait Waiter - Header
internal class TabletPortraitWaiterItemContent(
    private val configurationViewModel: ConfigurationViewModel,
    private val waiterViewModel: WaiterViewModel,
    private val context: Context,
    private val localOrdenWaiter: List<LocalOrdenFood>,
    private val dividirOrdenes: State<Boolean>
) {
    @Composable
    fun Content() {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 4.dp, vertical = 4.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Surface(
                modifier = Modifier.size(28.dp),
                shape = CircleShape,
                color = Color(0xFF073F68),
                tonalElevation = 0.dp,
                shadowElevation = 0.dp
            ) {
                // The badge's number comes only from the list passed in, so it changes only when
                // the header is built with a new list.
                TabletPortraitWaiterBadgeContent(localOrdenWaiter = localOrdenWaiter)
            }

            Spacer(modifier = Modifier.width(8.dp))

            Text(
                text = "Por solicitar",
                color = Color(0xFF073F68),
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.titleMedium
            )

            Spacer(modifier = Modifier.width(16.dp))

            // Toggle dividir órdenes
            val dividedealos = configurationViewModel.configurations.value
            // A null configuration counts as false, so the toggle stays hidden until a
            // configuration with divided_items true is present.
            if (dividedealos?.divided_items == true) {
                // The box only shows a new value once dividirOrdenes itself changes.
                val dividirOrdenesValue = dividirOrdenesChecked(dividirOrdenes)
                // Keying remember on the view model and context keeps one callback across
                // recompositions, and builds a new one if either changes.
                val onCheckedChange = remember<(Boolean) -> Unit>(waiterViewModel, context) {
                    {

                        checked ->
                        waiterViewModel.updateDividirOrdenes(checked)

                        // Persistir el estado en SharedPreferences
                        val sharedPrefs = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
                        // apply() saves in memory at once and writes to disk in the background, so
                        // the click does not wait on storage. The view model is updated first so
                        // the screen can react before the save.
                        sharedPrefs.edit().putBoolean("dividir_ordenes", checked).apply()
                    }
                }

                Checkbox(
                    checked = dividirOrdenesValue,
                    onCheckedChange = onCheckedChange
                )

                Text(
                    text = "Dividir ordenes iguales",
                    color = Color(0xFF073F68),
                    style = MaterialTheme.typography.bodySmall
                )
            }
        }
    }
}

/** Count of the items still to send, centred in the header's round badge. */
@Composable
fun TabletPortraitWaiterBadgeContent(localOrdenWaiter: List<LocalOrdenFood>) {
    Box(contentAlignment = Alignment.Center) {
        // The badge counts list entries, not quantities. For example, two entries with quantities
        // 3.0 and 1.0 show "2".
        Text(text = localOrdenWaiter.size.toString(), color = Color.White, fontWeight = FontWeight.Bold)
    }
}
