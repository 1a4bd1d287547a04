package com.talsadex.talsadex_food.ui.components.floating.floatingMessage

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf

/**
 * No default instance exists, so reading this without a provider above fails at composition time
 * instead of silently using a stray state.
 */
val LocalFloatingMessageState: ProvidableCompositionLocal<FloatingMessageState> = staticCompositionLocalOf {
    error("LocalFloatingMessageState no fue provisto. Envuelve tu app con FloatingMessageProvider.")
}
// IMPORTANTE:
// Crea la instancia FloatingMessageState(scope = ...) siempre donde tengas un CoroutineScope (ej. rememberCoroutineScope dentro de tu pantalla).
