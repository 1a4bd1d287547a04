package com.talsadex.talsadex_food.ui.cash

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Remove
import androidx.compose.material3.Icon
import androidx.compose.ui.graphics.Color

/**
 * Composable para mostrar un control de cantidad con botones para incrementar y decrementar.
 *
 * Este componente incluye un botón para disminuir la cantidad (deshabilitado cuando la cantidad es 1)
 * y un botón para aumentar la cantidad.
 *
 * @param quantity El estado que guarda la cantidad actual.
 * @param onQuantityChange El callback que se llama cuando la cantidad cambia.
 */
@Composable
fun SelectedItemQuantityRow(
    quantity: MutableState<Int>,
    onQuantityChange: (Int) -> Unit
) {
    // The quantity never drops below 1 through this row: decrement is both disabled and guarded at
    // 1, while increment has no upper bound.
    Row(
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
        modifier = Modifier.padding(4.dp)
    ) {
        // Botón de decremento
        IconButton(
            onClick = {
                if (quantity.value > 1) {
                    // Writing the shared state before the callback means the listener receives the
                    // already-decremented value, e.g. 3 becomes 2 and onQuantityChange(2) is
                    // called.
                    quantity.value -= 1
                    // The caller is notified only when the value actually changed, so pressing at
                    // quantity 1 sends nothing.
                    onQuantityChange(quantity.value)
                }  // No hacemos nada si la cantidad es 1
            },
            enabled = quantity.value > 1,
            modifier = Modifier.size(32.dp)
        ) {
            // The current quantity is passed so the icon can reflect whether decrementing is still
            // possible.
            DecrementIcon(quantity = quantity.value)
        }

        // Cantidad
        Text(
            text = quantity.value.toString(),
            modifier = Modifier.widthIn(min = 24.dp),
            fontWeight = FontWeight.Bold,
            color = MaterialTheme.colorScheme.primary,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.titleMedium
        )

        // Botón de incremento
        IconButton(
            onClick = {
                quantity.value += 1
                onQuantityChange(quantity.value)
            },
            modifier = Modifier.size(32.dp)
        ) {
            // Increment is always enabled, so repeated taps keep adding one with no cap.
            IncrementIcon()
        }
    }
}

@Composable
private fun DecrementIcon(quantity: Int) {
    Icon(
        imageVector = Icons.Filled.Remove,
        contentDescription = "Disminuir",
        tint = if (quantity > 1) MaterialTheme.colorScheme.primary else Color.Gray
    )
}

@Composable
private fun IncrementIcon() {
    Icon(
        imageVector = Icons.Filled.Add,
        contentDescription = "Aumentar",
        tint = MaterialTheme.colorScheme.primary
    )
}
