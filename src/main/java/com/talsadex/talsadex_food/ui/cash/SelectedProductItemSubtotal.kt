/*
 * Shows one subtotal as a bold amount in the primary color, prefixed with "S/ " and rounded to two
 * decimals.
 */
package com.talsadex.talsadex_food.ui.cash

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

@Composable
fun SelectedProductItemSubtotal(
    subtotal: Double,
) {
    // The format uses the device's default locale, so 12.5 shows as "S/ 12.50" or "S/ 12,50".
    Text(
        text = "S/ ${String.format("%.2f", subtotal)}",
        modifier = Modifier.padding(horizontal = 5.dp, vertical = 8.dp),
        fontWeight = FontWeight.Bold,
        color = MaterialTheme.colorScheme.primary,
        style = MaterialTheme.typography.bodyLarge,
    )
}
