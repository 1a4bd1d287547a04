/*
 * Renders one card of the split-payment pool and chooses its trailing element from poolManualMode.
 * In manual mode an icon button passes this LocalOrden to onAddToAccount; otherwise the line's
 * ordered quantity is shown as a badge. The quantity still free is supplied by the caller, not
 * computed from the order.
 */
package com.talsadex.talsadex_food.ui.cash.splitPayment.components.cards

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.talsadex.talsadex_food.models.api.LocalOrden
import com.talsadex.talsadex_food.ui.cash.splitPayment.deviceSizes.formatQuantity

/**
 * One line of the order in the split-payment pool: description, price and the quantity not yet
 * given to any account. In manual product mode, while some quantity remains, the send button hands
 * the line to the active account through onAddToAccount.
 */
@Composable
fun SelectedItemCard(
    orden: LocalOrden,
    availableQuantity: Double,
    poolManualMode: Boolean,
    onAddToAccount: (LocalOrden) -> Unit
) {
    Card(
        modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp),
        shape = RoundedCornerShape(8.dp),
        colors = CardDefaults.cardColors(containerColor = Color.White)
    ) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 10.dp, vertical = 6.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column(modifier = Modifier.weight(1f)) {
                Text(orden.product.description, fontWeight = FontWeight.SemiBold, fontSize = 14.sp)
                // The price is the raw string from the order; availableQuantity comes from the
                // caller and is formatted by formatQuantity from the deviceSizes package.
                Text("S/ ${orden.price} · Disponible: ${formatQuantity(availableQuantity)}", color = Color.Gray, fontSize = 12.sp)
            }
            // The button appears whenever poolManualMode is true; this card does not check
            // availableQuantity before showing it.
            if (poolManualMode) {
                IconButton(onClick = { onAddToAccount(orden) }) {
                    SelectedItemCardIcon()
                }
            } else {
                // Outside manual mode the badge shows the line's whole quantity, for example "x3",
                // not the quantity still available.
                Text("x${formatQuantity(orden.quantity)}", color = MaterialTheme.colorScheme.primary, fontWeight = FontWeight.Bold)
            }
        }
    }
}
