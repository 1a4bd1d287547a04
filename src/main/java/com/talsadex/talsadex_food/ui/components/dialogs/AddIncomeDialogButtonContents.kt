/*
 * Holds shared cancel and confirm label lambdas for the income dialog's buttons, typed with a
 * RowScope receiver so they can be passed directly as button content.
 */
package com.talsadex.talsadex_food.ui.components.dialogs

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight

/**
 * Contenidos reutilizables de los botones del diálogo de ingresos.
 */
internal object AddIncomeDialogButtonContents {
    /**
     * White text with fixed typography stays readable only on a colored button background.
     */
    val cancelLabel: @Composable RowScope.() -> Unit = {
        Text(
            "Cancelar",
            color = Color.White,
            fontWeight = FontWeight.Medium,
            style = MaterialTheme.typography.labelLarge
        )
    }

    /**
     * Uses Bold, where cancel uses Medium, to mark this as the main action.
     */
    val confirmLabel: @Composable RowScope.() -> Unit = {
        Text(
            "Confirmar",
            color = Color.White,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.labelLarge
        )
    }
}
