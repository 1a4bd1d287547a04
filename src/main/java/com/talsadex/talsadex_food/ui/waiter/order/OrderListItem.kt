/*
 * Lays out one editable order line as a row: product name, final price and observation on the
 * left, then quantity controls, a take-away checkbox and an observation button. Every change
 * leaves through the callbacks. The only local state is a quantity holder handed to
 * OrderListItemQuantityContent. The file also holds the minus-icon tint helper and a view of sent
 * items that reuses the cash screen's composable.
 */
package com.talsadex.talsadex_food.ui.waiter.order

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.EditNote
import androidx.compose.material.icons.twotone.Remove
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.talsadex.talsadex_food.models.api.LocalOrdenFood
import com.talsadex.talsadex_food.models.api.OrdenItem
import com.talsadex.talsadex_food.ui.cash.OrdenItemView
import com.talsadex.talsadex_food.viewModel.ConfigurationViewModel
import com.talsadex.talsadex_food.viewModel.WaiterViewModel

/**
 * One line of the waiter's unsent order: name and price, quantity buttons, a take-away check and
 * the observation button.
 */
@Composable
fun OrderListItem(
    orderFoodItem: LocalOrdenFood,
    onQuantityChange: (Int) -> Unit,
    onParaLlevarChange: (Boolean) -> Unit,
    onObservationClick: () -> Unit,
    waiteViewModel: WaiterViewModel
) {
    // Keyed on the item's quantity, so when the caller updates the item the holder is reset to the
    // new value. Between such updates it keeps whatever the quantity controls write into it.
    val quantity = remember(orderFoodItem.quantity) { mutableStateOf(orderFoodItem.quantity.toInt()) }
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column(Modifier.weight(1f)) {
            Text(orderFoodItem.product.description, fontWeight = FontWeight.Bold, color = Color(0xFF003366))
            // "%.2f".format uses the device's default locale, so the decimal separator may be a
            // comma. The amount comes from getPriceFinal, not from the product's own price.
            Text("S/ %.2f".format(waiteViewModel.getPriceFinal(orderFoodItem)), style = MaterialTheme.typography.bodySmall)
            // A null or empty observation hides this line entirely.
            if (!orderFoodItem.observation.isNullOrEmpty()) {
                Text("Obs: ${orderFoodItem.observation}", color = Color.Gray, style = MaterialTheme.typography.bodySmall)
            }
        }
        OrderListItemQuantityContent(quantity, onQuantityChange, waiteViewModel)
        // The tick only reflects paraLlevar, so it changes only after the caller updates the item
        // through onParaLlevarChange.
        Checkbox(checked = orderFoodItem.paraLlevar, onCheckedChange = onParaLlevarChange)
        IconButton(onClick = onObservationClick) {
            Icon(Icons.Default.EditNote, contentDescription = "Observación", tint = Color(0xFF073F68))
        }
    }
}

/** Minus icon of the quantity buttons, greyed out at quantity 1. */
@Composable
internal fun OrderListItemIconContent(quantity: MutableState<Int>) {
    Icon(
        Icons.TwoTone.Remove,
        contentDescription = "Remove",
        tint = if (quantity.value > 1) Color.Gray.copy(alpha = 0.6f) else Color.LightGray
    )
}

/** One item of an order already sent, as the cash screen shows it. */
@Composable
fun OrdenListItemView(
    item: OrdenItem,
    onDelete: (Int, String) -> Unit,
    configurationViewModel: ConfigurationViewModel
) {
    // The onDelete callback is handed through unchanged, so sent items look and delete the same
    // way as on the cash screen.
    OrdenItemView(item, onDelete)
}
