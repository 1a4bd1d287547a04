/*
 * Keeps one shared composable lambda for a back-arrow icon that screens in this package can reuse.
 */
package com.talsadex.talsadex_food.ui.items

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

internal object ItemsIcons {
    /**
     * The icon is always 24 dp and white, and uses "Regresar" as its accessibility description.
     */
    val backArrowIcon: @Composable () -> Unit = { Icon(Icons.Default.ArrowBack, "Regresar", Modifier.size(24.dp), Color.White) }

}
