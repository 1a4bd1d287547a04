package com.talsadex.talsadex_food.ui.components.floating.floatingMessage

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

/**
 * No default instance exists, so reading this without a provider above fails at composition time
 * instead of silently using a stray state.
 */
val LocalFloatingMessageState: ProvidableCompositionLocal<FloatingMessageState> = staticCompositionLocalOf {
    error("LocalFloatingMessageState no fue provisto. Envuelve tu app con FloatingMessageProvider.")
}
// IMPORTANTE:
// Crea la instancia FloatingMessageState(scope = ...) siempre donde tengas un CoroutineScope (ej. rememberCoroutineScope dentro de tu pantalla).

/**
 * Provides one FloatingMessageState to the content and shows its message above it, at the edge
 * the message's position names.
 */
@Composable
fun FloatingMessageProvider(content: @Composable () -> Unit) {
    val state = rememberFloatingMessageState()
    CompositionLocalProvider(LocalFloatingMessageState provides state) {
        Box(modifier = Modifier.fillMaxSize()) {
            content()
            FloatingMessageHost(
                state = state,
                modifier = Modifier.align(
                    when (state.position) {
                        FloatingMessagePosition.Top -> Alignment.TopCenter
                        FloatingMessagePosition.Bottom -> Alignment.BottomCenter
                        FloatingMessagePosition.CenterFull -> Alignment.Center
                    }
                )
            )
        }
    }
}
