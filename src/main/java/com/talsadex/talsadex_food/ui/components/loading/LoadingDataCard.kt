/*
 * Two loading placeholders: a full-width card with a spinner and a caption, and a dot whose
 * opacity pulses in the centre of all the space it is given. Neither takes parameters. The pulse
 * owns its infinite transition, which keeps running for as long as the dot stays in composition.
 */
package com.talsadex.talsadex_food.ui.components.loading

import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/** Card shown in a list while its first page loads. */
@Composable
fun LoadingDataCard() {
    // The container colour is the current theme's surface colour, so the card follows whatever
    // colour scheme is active. The 8.dp outer padding spaces it from neighbouring list items.
    Card(
        modifier = Modifier.fillMaxWidth().padding(8.dp),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface)
    ) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(24.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Center
        ) {
            // No progress value is passed, so the spinner is indeterminate.
            CircularProgressIndicator(color = MaterialTheme.colorScheme.primary)
            Spacer(Modifier.height(12.dp))
            // The caption's grey is a fixed colour, not a theme colour, so it stays the same under
            // every colour scheme.
            Text("Cargando datos...", color = Color(0xFF6A6A6A))
        }
    }
}

/** A pulsing dot that fills its box, for a whole screen waiting on data. */
@Composable
fun PulseLoading() {
    // Alpha runs from 0.3 to 1 over 800 ms and then reverses back to 0.3, so one full pulse takes
    // 1.6 s. It never reaches 0, so the dot stays faintly visible.
    val alpha by rememberInfiniteTransition(label = "pulse").animateFloat(
        initialValue = 0.3f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(tween(800), RepeatMode.Reverse),
        label = "pulse_alpha"
    )
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        // alpha comes before background in the chain, so the drawn circle itself fades.
        Box(
            modifier = Modifier
                .size(48.dp)
                .alpha(alpha)
                .background(MaterialTheme.colorScheme.primary, CircleShape)
        )
    }
}
