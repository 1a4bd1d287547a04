package com.talsadex.talsadex_food.ui.cash.cashes.teamSize

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

/** Dims the screen behind the open product panel; a tap on it closes the panel. */
@Composable
fun CartOverlay(isVisible: Boolean, onDismiss: () -> Unit) {
    if (!isVisible) return
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black.copy(alpha = 0.4f))
            .clickable(onClick = onDismiss)
    )
}
