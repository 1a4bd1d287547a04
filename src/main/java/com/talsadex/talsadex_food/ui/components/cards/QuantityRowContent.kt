/*
 * Renders a quantity stepper: a minus button, the current quantity and a plus button in one row.
 * The caller owns all three MutableState values. The buttons change quantity in place and then
 * report the new value through onQuantityChange. Tapping the number switches isEditingQuantity on
 * and seeds quantityText for editing.
 */
package com.talsadex.talsadex_food.ui.components.cards

import androidx.compose.foundation.clickable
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

@Composable
fun QuantityRowContent(
    quantity: MutableState<Double>,
    onQuantityChange: (Double) -> Unit,
    quantityText: MutableState<String>,
    isEditingQuantity: MutableState<Boolean>
) {
    Row(
        modifier = Modifier.padding(4.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        IconButton(
            onClick = {
                if (quantity.value > 1.0) {
                    // The state changes first so that onQuantityChange receives the new value,
                    // e.g. 2.0 after 3.0.
                    quantity.value--
                    onQuantityChange(quantity.value)
                }
            },
            modifier = Modifier.size(32.dp),
            enabled = quantity.value > 1.0
        ) {
            // The tint uses the same greater-than-1 test, so the icon turns gray exactly when the
            // button is disabled.
            DecreaseIconContent(quantity)
        }

        // Muestra la cantidad; al pulsarla se pasa a editarla
        Text(
            text = if (quantity.value % 1 == 0.0) "%.0f".format(quantity.value) else "%.2f".format(quantity.value),
            modifier = Modifier
                .widthIn(min = 24.dp)
                .clickable {
                    // Whole numbers display with no decimals (4.0 shows "4") and others with two
                    // (2.5 shows "2.50"). The edit text always gets two, so 4.0 is seeded as
                    // "4.00", using the default locale's separator.
                    isEditingQuantity.value = true
                    quantityText.value = "%.2f".format(quantity.value)
                },
            color = MaterialTheme.colorScheme.primary,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.titleMedium,
            textAlign = TextAlign.Center
        )

        // Increasing has no upper bound, and this button is never disabled.
        IconButton(
            onClick = {
                quantity.value++
                onQuantityChange(quantity.value)
            },
            modifier = Modifier.size(32.dp)
        ) {
            IncreaseIconContent()
        }
    }
}

@Composable
private fun DecreaseIconContent(quantity: MutableState<Double>) {
    Icon(
        imageVector = Icons.Filled.Remove,
        contentDescription = "Disminuir",
        tint = if (quantity.value > 1) MaterialTheme.colorScheme.primary else Color.Gray
    )
}

@Composable
private fun IncreaseIconContent() {
    Icon(
        imageVector = Icons.Filled.Add,
        contentDescription = "Aumentar",
        tint = MaterialTheme.colorScheme.primary
    )
}
