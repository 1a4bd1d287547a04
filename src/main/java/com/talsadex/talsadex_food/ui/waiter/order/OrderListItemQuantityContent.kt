/*
 * Shows a minus button, the current count and a plus button that edit an order line's quantity in
 * place. Both buttons follow the same order of steps. They change the shared MutableState, pass
 * the new value to onQuantityChange, and then call the WaiterViewModel to refresh the pending
 * amount. Because the state is changed in place, the Text and the minus button's enabled flag
 * recompose from it without any other wiring.
 */
package com.talsadex.talsadex_food.ui.waiter.order

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.twotone.Add
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.talsadex.talsadex_food.viewModel.WaiterViewModel

@Composable
internal fun OrderListItemQuantityContent(
    quantity: MutableState<Int>,
    onQuantityChange: (Int) -> Unit,
    waiterViewModel: WaiterViewModel
) {
    Row(
        modifier = Modifier.padding(4.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Keyed on all three inputs, remember keeps one lambda across recompositions and builds a
        // new one only when the state, the callback or the view model changes.
        val onClickMinus: () -> Unit = remember(quantity, onQuantityChange, waiterViewModel) {
            {
                // The quantity has a floor of 1. At 1 a tap changes nothing, fires no callback and
                // leaves the pending amount as it was, while at 3 it becomes 2.
                if (quantity.value > 1) {
                    quantity.value--
                    onQuantityChange(quantity.value)
                    // Update pending amount with final price
                    waiterViewModel.updatePendingAmountWithFinalPrice()
                }
            }
        }
        IconButton(
            onClick = onClickMinus,
            modifier = Modifier.size(32.dp),
            enabled = quantity.value > 1
        ) {
            OrderListItemIconContent(quantity)
        }

        Text(
            text = "${quantity.value}",
            modifier = Modifier.widthIn(min = 24.dp),
            color = MaterialTheme.colorScheme.primary,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.titleMedium
        )

        val onClickPlus: () -> Unit = remember(quantity, onQuantityChange, waiterViewModel) {
            {
                // There is no upper bound here, so each tap adds one: for example, 5 becomes 6,
                // then the callback and the pending-amount refresh run.
                quantity.value++
                onQuantityChange(quantity.value)
                // Update pending amount with final price
                waiterViewModel.updatePendingAmountWithFinalPrice()
            }
        }
        IconButton(
            onClick = onClickPlus,
            modifier = Modifier.size(32.dp)
        ) {
            Icon(Icons.TwoTone.Add, contentDescription = "Add", tint = Color.Gray.copy(alpha = 0.6f))
        }
    }
}
