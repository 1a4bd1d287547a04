/*
 * Draws an outlined, selectable button for a document type label, filled with a color picked from
 * its exact text when selected and white with a light gray border otherwise. The caller owns the
 * selected state and the shape, and handles clicks.
 */
package com.talsadex.talsadex_food.ui.cash.splitPayment.components.buttons

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Labels match case-sensitively, so "boleta" or any unlisted text falls back to the theme primary
 * color.
 */
@Composable
fun DocumentTypeButton(
    modifier: Modifier = Modifier,
    text: String,
    selected: Boolean,
    shape: RoundedCornerShape,
    onClick: () -> Unit
) {
    // Color de cada tipo de documento
    val baseColor = when (text) {
        "BOLETA" -> Color(0xFFFFB300) // Amarillo
        "FACTURA" -> Color(0xFF4CAF50) // Verde
        "NOTA V." -> Color(0xFF1E88E5)
        "NOTA" -> Color(0xFF1E88E5)
        else -> MaterialTheme.colorScheme.primary // fallback por si acaso
    }

    // Fill and border both use baseColor when selected, so a selected "FACTURA" button is solid
    // green with a green edge.
    OutlinedButton(
        onClick = onClick,
        modifier = modifier,
        shape = shape,
        colors = ButtonDefaults.outlinedButtonColors(
            containerColor = if (selected) baseColor else Color.White
        ),
        border = BorderStroke(1.dp, if (selected) baseColor else Color.LightGray)
    ) {
        // White text only appears on the filled selected state; on white, unselected text uses the
        // theme primary.
        val textColor = if (selected) Color.White else MaterialTheme.colorScheme.primary
        val fontWeight = if (selected) FontWeight.Bold else FontWeight.SemiBold
        Text(text, fontSize = 12.sp, color = textColor, fontWeight = fontWeight)
    }

}
