/*
 * Holds two fixed button-label lambdas in one object so the same instances are reused; each draws
 * white label-large text with a RowScope receiver, which fits the content slot of Material
 * buttons.
 */
package com.talsadex.talsadex_food.ui.components.dialogs

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight

internal object ComposableSingletonsVariationDialog {
    /**
     * Medium weight keeps this label lighter than the Bold one in lambda2.
     */
    val lambda1: @Composable RowScope.() -> Unit = {
        Text(
            text = "Cancelar",
            color = Color.White,
            style = MaterialTheme.typography.labelLarge,
            fontWeight = FontWeight.Medium
        )
    }

    val lambda2: @Composable RowScope.() -> Unit = {
        Text(
            text = "Confirmar",
            color = Color.White,
            style = MaterialTheme.typography.labelLarge,
            fontWeight = FontWeight.Bold
        )
    }
}
