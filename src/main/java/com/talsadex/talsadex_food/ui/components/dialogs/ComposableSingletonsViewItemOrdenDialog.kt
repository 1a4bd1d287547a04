/*
 * Keeps two fixed composable lambdas in one object for reuse: a white close icon with no receiver
 * and a 6 dp spacer whose LazyItemScope receiver lets it serve as a lazy-list item.
 */
package com.talsadex.talsadex_food.ui.components.dialogs

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

internal object ComposableSingletonsViewItemOrdenDialog {
    val lambda1: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Close,
            contentDescription = "Cerrar",
            tint = Color.White
        )
    }

    /**
     * Only height is set, so the gap is vertical and the spacer's width stays zero.
     */
    val lambda2: @Composable LazyItemScope.() -> Unit = {
        Spacer(Modifier.Companion.height(6.dp))
    }
}
