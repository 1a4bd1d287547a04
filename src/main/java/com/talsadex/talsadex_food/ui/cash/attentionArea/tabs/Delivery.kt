/*
 * Shows a placeholder for the delivery tab: one bold message, centered in a box that fills the
 * available space inside 16 dp of padding.
 */
package com.talsadex.talsadex_food.ui.cash.attentionArea.tabs

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Takes no parameters and holds no state, so every composition shows the same text.
 */
@Composable
fun DeliveryScreen() = Box(
    modifier = Modifier.fillMaxSize().padding(16.dp),
    contentAlignment = Alignment.Center
) {
    // The color is read from MaterialTheme, so it follows the enclosing theme's primary color.
    Text(
        "Funcionalidad de Delivery en desarrollo",
        color    = MaterialTheme.colorScheme.primary,
        fontSize = 18.sp,
        fontWeight = FontWeight.Bold
    )
}
