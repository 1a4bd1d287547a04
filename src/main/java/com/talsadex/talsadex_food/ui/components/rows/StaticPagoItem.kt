/*
 * A row for one payment that has already been added. It is a pill tinted with the caller's colour,
 * holding a coloured dot, the method name, the formatted amount and a delete button. The row holds
 * no state; removing the payment is left entirely to the onRemove callback.
 */
package com.talsadex.talsadex_food.ui.components.rows

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import java.util.Locale

/**
 * One added payment: method, amount as "S/ 0.00" and a delete button.
 */
@Composable
fun StaticPagoItem(
    method: String,
    amount: Double,
    color: Color,
    onRemove: () -> Unit
) {
    // The background is the same colour at 10% opacity, so the solid dot and the coloured amount
    // stand out against it.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(color.copy(alpha = 0.1f), RoundedCornerShape(10.dp))
            .padding(horizontal = 10.dp, vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Box(Modifier.size(10.dp).background(color, CircleShape))
        Spacer(Modifier.width(8.dp))
        // weight(1f) gives the method name all the leftover width, which pushes the amount and the
        // button to the right end.
        Text(method, fontWeight = FontWeight.SemiBold, modifier = Modifier.weight(1f))
        // Locale.US forces a dot as the decimal separator and exactly two places, whatever the
        // device locale. For example, 12.5 becomes "S/ 12.50" and 3.456 becomes "S/ 3.46".
        Text("S/ " + String.format(Locale.US, "%.2f", amount), fontWeight = FontWeight.Bold, color = color)
        IconButton(onClick = onRemove) {
            // The red tint is fixed rather than taken from the theme. The content description
            // gives screen readers the button's action.
            Icon(Icons.Default.Delete, contentDescription = "Eliminar pago", tint = Color(0xFFD32F2F))
        }
    }
}
