package com.talsadex.talsadex_food.ui.invoice

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CenterFocusWeak
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.ZoomIn
import androidx.compose.material.icons.filled.ZoomOut
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Typed as a RowScope receiver so it can be passed straight as the content slot of a Material
 * button, whose content lambda runs inside a Row.
 */
private val closeButtonLabel: @Composable RowScope.() -> Unit = {
    Text(
        "Cerrar",
        fontSize = 14.sp,
        fontWeight = FontWeight.Medium
    )
}

/**
 * Kept as a top-level value so every recomposition reuses the same lambda instance. The 20 dp size
 * and grey tint are repeated in the fit and zoom-in icons, so a change here should be made in all
 * three.
 */
private val zoomOutIcon: @Composable () -> Unit = {
    Icon(
        Icons.Default.ZoomOut,
        contentDescription = "Alejar",
        modifier = Modifier.size(20.dp),
        tint = Color(0xFF6C757D)
    )
}

private val fitIcon: @Composable () -> Unit = {
    Icon(
        Icons.Default.CenterFocusWeak,
        contentDescription = "Ajustar",
        modifier = Modifier.size(20.dp),
        tint = Color(0xFF6C757D)
    )
}

private val zoomInIcon: @Composable () -> Unit = {
    Icon(
        Icons.Default.ZoomIn,
        contentDescription = "Acercar",
        modifier = Modifier.size(20.dp),
        tint = Color(0xFF6C757D)
    )
}

/**
 * Unlike the zoom icons, no size modifier is set, so it takes the Icon default size.
 */
private val closeIcon: @Composable () -> Unit = {
    Icon(
        Icons.Default.Close,
        contentDescription = "Cerrar",
        tint = Color(0xFFFF0000)
    )
}
