/*
 * Holds a white close icon with a spoken description and a 6 dp spacer for lazy-list items, each
 * built once and reused.
 */
package com.talsadex.talsadex_food.ui.components.dialogs

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

internal object ComposableSingletonsViewOrdenDialog {
    val lambda1: @Composable () -> Unit = {
          Icon(
              Icons.Default.Close,
              contentDescription = "Cerrar",
              tint = Color.White
          )
    }

    /**
     * Size sets both width and height, so this gap is 6 dp in each direction, unlike a height-only
     * spacer.
     */
    val lambda2: @Composable LazyItemScope.() -> Unit = {
          Spacer(modifier = Modifier.size(6.dp))
    }
}
