package com.talsadex.talsadex_food.ui.cash.paymentQotation

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.CalendarToday
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * The tint is a fixed white that ignores the theme.
 */
val backArrowIcon: @Composable () -> Unit = {
    Icon(Icons.Default.ArrowBack, "Regresar", modifier = Modifier.size(24.dp), tint = Color.White)
}
val calendarIcon: @Composable () -> Unit = {
    Icon(Icons.Default.CalendarToday, "Seleccionar fecha", tint = MaterialTheme.colorScheme.primary)
}
/**
 * Draws the same icon, description and tint as calendarIcon.
 */
val calendarIconAlt: @Composable () -> Unit = {
    Icon(Icons.Default.CalendarToday, contentDescription = "Seleccionar fecha", tint = MaterialTheme.colorScheme.primary)
}
/**
 * The RowScope receiver matches the content slot of Material 3 buttons, so this can be passed
 * directly as a button's content.
 */
val cancelButtonText: @Composable RowScope.() -> Unit = {
    Text("Cancelar")
}
