/*
 * Shows a subtotal as bold primary-colored text, prefixed with "S/ " and rounded to two decimals,
 * so 12.5 reads "S/ 12.50" and 3.456 reads "S/ 3.46". The decimal separator follows the default
 * locale.
 */
package com.talsadex.talsadex_food.ui.components.cards

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

@Composable
fun SubtotalText(subtotal: Double) {
    Text(
        text = "S/ ${"%.2f".format(subtotal)}",
        color = MaterialTheme.colorScheme.primary,
        fontWeight = FontWeight.Bold,
        style = MaterialTheme.typography.bodyLarge,
        modifier = Modifier.padding(horizontal = 5.dp, vertical = 8.dp)
    )
}
