/*
 * Provides a reusable row body for a logout control: an exit icon with no content description,
 * then an 8 dp gap, then the label "Cerrar sesión" in 15 sp semibold text.
 */
package com.talsadex.talsadex_food.ui.suspended

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ExitToApp
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * The lambda is a RowScope extension, so it can only be passed to a content slot that supplies a
 * RowScope. As an object field, it is a single instance shared by every caller.
 */
object `ComposableSingletons$SuspendedKt` {
    
    /**
     * Lambda #1 del ícono y texto en el botón de salir
     */
    internal val `lambda-1`: @Composable RowScope.() -> Unit = {
        Icon(
            Icons.Default.ExitToApp,
            contentDescription = null
        )
        Spacer(modifier = Modifier.width(width = 8.dp))
        Text(
            text = "Cerrar sesión",
            fontSize = 15.sp,
            fontWeight = FontWeight.SemiBold
        )
    }
}
