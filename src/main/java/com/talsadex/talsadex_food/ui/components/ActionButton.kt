/*
 * Provides three small building blocks for the cash screens. These are a labelled action tile that
 * can be disabled, a quick-action button with a coloured icon square, and an error message with a
 * retry button. Each one only forwards taps to the lambda it is given and keeps no state of its
 * own.
 */
package com.talsadex.talsadex_food.ui.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Icon with its label under it, for the action bars of the cash screen (Pagar, Enviar, Limpiar...).
 */
@Composable
fun ActionButton(
    icon: ImageVector,
    label: String,
    onClick: () -> Unit,
    iconColor: Color = Color.White,
    enabled: Boolean = true
) {
    // When disabled, only the background fades to half alpha and clicks are ignored; the icon and
    // label keep their colours.
    Surface(
        shape = RoundedCornerShape(12.dp),
        color = MaterialTheme.colorScheme.primary.copy(alpha = if (enabled) 1f else 0.5f),
        modifier = Modifier.clickable(enabled = enabled, onClick = onClick)
    ) {
        Column(
            modifier = Modifier.padding(horizontal = 10.dp, vertical = 6.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(2.dp)
        ) {
            // The label doubles as the icon's content description, so screen readers announce the
            // same text that is shown.
            Icon(icon, contentDescription = label, tint = iconColor, modifier = Modifier.size(24.dp))
            Text(label, color = Color.White, fontSize = 11.sp, textAlign = TextAlign.Center)
        }
    }
}

/**
 * Round-cornered quick action of the cash toolbar: icon over a short label, tinted with [color].
 */
@Composable
fun QuickActionButton(
    icon: ImageVector,
    label: String,
    color: Color = MaterialTheme.colorScheme.primary,
    onClick: () -> Unit
) {
    // The whole column, label included, is the tap target, not only the coloured square.
    Column(
        modifier = Modifier
            .clickable(onClick = onClick)
            .padding(4.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Surface(shape = RoundedCornerShape(12.dp), color = color) {
            // The icon is always white and padded 10 dp inside the square, so the square's colour
            // must contrast with white.
            Icon(icon, contentDescription = label, tint = Color.White, modifier = Modifier.padding(10.dp).size(24.dp))
        }
        // The label takes the same colour as the square and sits outside it, on whatever
        // background lies behind the button.
        Text(label, fontSize = 11.sp, color = color, textAlign = TextAlign.Center)
    }
}

/**
 * Error message with a retry button.
 */
@Composable
fun ErrorView(error: String, retryText: String, onRetry: () -> Unit) {
    Column(
        modifier = Modifier.padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // The error is red and centred, so a long message wraps into centred lines above the retry
        // button.
        Text(error, color = Color.Red, textAlign = TextAlign.Center)
        Button(onClick = onRetry) { Text(retryText) }
    }
}
