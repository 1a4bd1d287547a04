/*
 * A blocking overlay for long operations. When isLoading is false it emits nothing; otherwise it
 * shows a full-screen, 40% black layer with a white spinner and an optional message centred in a
 * column.
 */
package com.talsadex.talsadex_food.ui.components.loading

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

/**
 * While loading, covers the screen with a dimmed layer and a spinner (and the message, if any),
 * taking the touches so nothing below is pressed twice.
 */
@Composable
fun LoadingOverlay(isLoading: Boolean, message: String? = null) {
    // Returning early takes the overlay out of composition entirely, so while idle it takes no
    // space and catches no touches.
    if (!isLoading) return
    // The empty clickable has no indication, so it swallows taps without a ripple. The remembered
    // interaction source survives recomposition.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black.copy(alpha = 0.4f))
            .clickable(interactionSource = remember { MutableInteractionSource() }, indication = null) {},
        verticalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        CircularProgressIndicator(color = Color.White)
        // A null message shows only the spinner. An empty string still adds a Text and the 16.dp
        // gap before it.
        if (message != null) {
            Text(text = message, color = Color.White, textAlign = TextAlign.Center)
        }
    }
}
