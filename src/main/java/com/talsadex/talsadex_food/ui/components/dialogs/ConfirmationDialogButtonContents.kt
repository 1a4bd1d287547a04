/*
 * Provides the white, Medium-weight "No" label lambda for the confirmation dialog, ready to pass
 * as RowScope button content.
 */
package com.talsadex.talsadex_food.ui.components.dialogs

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight

/**
 * Contenidos reutilizables de los botones del diálogo de confirmación.
 */
internal object ConfirmationDialogButtonContents {
    /**
     * Its text needs a dark or colored button background to stay readable.
     */
    val noLabel: @Composable RowScope.() -> Unit = {
        Text(
            "No",
            color = Color.White,
            fontWeight = FontWeight.Medium,
            style = MaterialTheme.typography.labelLarge
        )
    }
}
