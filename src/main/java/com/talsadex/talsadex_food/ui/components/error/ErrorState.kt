/*
 * Shows a red load-error message centered above a retry button. It keeps no state and only calls
 * onRetry when the button is pressed.
 */
package com.talsadex.talsadex_food.ui.components.error

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/** A list's load failed: message and a button that retries it. */
@Composable
fun ErrorState(onRetry: () -> Unit) {
    Column(
        modifier = Modifier.fillMaxWidth().padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Text("Error al cargar los datos", color = Color.Red)
        // The caller decides what a retry does. Each tap calls onRetry again, with nothing here to
        // block repeated taps.
        Button(onClick = onRetry) { Text("Reintentar") }
    }
}
