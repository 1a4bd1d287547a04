/*
 * Holds the app's fixed palette as read-only Compose colors on one object, so every screen that
 * uses it reads the same shared values.
 */
package com.talsadex.talsadex_food.ui.theme

import androidx.compose.ui.graphics.Color

object AppColors {
    val PrimaryDark = Color(0xFF00183E)
    val PrimaryLight = Color(0xFF3A6B95)
    val Background = Color(0xFFF8FAFC)
    val Surface = Color(0xFFFFFFFF)
    val SurfaceVariant = Color(0xFFE2E8F0)
    val TextPrimary = Color(0xFF1E293B)
    val TextSecondary = Color(0xFF64748B)
    val Success = Color(0xFF22C55E) // verde
    val Error = Color(0xFFB42318) // rojo oscuro
}
