package com.talsadex.talsadex_food.ui.components.viewPdf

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

// Label of the outlined close button
internal val closeButtonContent: @Composable RowScope.() -> Unit = {
    Text(
        text = "Cerrar",
        fontSize = 14.sp,
        fontWeight = FontWeight.Medium
    )
    Unit
}

/**
 * Icon slot for a zoom-out control, sized 20.dp and tinted gray 0xFF6C757D to match the fit and
 * zoom-in icons. The contentDescription is the text screen readers announce.
 */
internal val zoomOutIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Default.ZoomOut,
        contentDescription = "Alejar",
        modifier = Modifier.size(20.dp),
        tint = Color(0xFF6C757D)
    )
    Unit
}

/**
 * Icon slot for resetting the zoom to fit, sized and tinted like its neighbours so the three zoom
 * controls read as one group.
 */
internal val fitIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Default.CenterFocusWeak,
        contentDescription = "Ajustar",
        modifier = Modifier.size(20.dp),
        tint = Color(0xFF6C757D)
    )
    Unit
}

internal val zoomInIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Default.ZoomIn,
        contentDescription = "Acercar",
        modifier = Modifier.size(20.dp),
        tint = Color(0xFF6C757D)
    )
    Unit
}

/**
 * Unlike the zoom icons, this one sets no size, so it takes the Icon default, and it is tinted red
 * rather than gray.
 */
internal val closeIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Default.Close,
        contentDescription = "Cerrar",
        tint = Color(0xFFFF0000)
    )
    Unit
}

/**
 * Label of the open-in-browser button. Its RowScope receiver lets it be passed as button content,
 * like closeButtonContent.
 */
internal val openInBrowserContent: @Composable RowScope.() -> Unit = {
    Text(
        text = "Abrir en navegador"
    )
    Unit
}
