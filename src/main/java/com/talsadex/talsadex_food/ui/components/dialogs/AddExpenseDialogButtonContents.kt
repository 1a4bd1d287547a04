/*
 * Supplies ready-made composable lambdas for the expense dialog's button labels and add icon, so
 * callers can pass them straight into button or icon content slots. Each lambda is stored once in
 * the object and shared by every caller. The plain labels take their look from their surroundings,
 * while the others fix white text or tint.
 */
package com.talsadex.talsadex_food.ui.components.dialogs

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * Contenidos reutilizables de los botones e íconos del diálogo de gastos.
 */
internal object AddExpenseDialogButtonContents {
    /**
     * Without a color or style, this text uses the content color and text style that the enclosing
     * composition provides, for example a Material3 button's defaults.
     */
    val plainCancelLabel: @Composable RowScope.() -> Unit = {
        Text("Cancelar")
    }

    val plainSaveLabel: @Composable RowScope.() -> Unit = {
        Text("Guardar")
    }

    /**
     * Has no RowScope receiver, so it fits plain icon slots, and its white tint stays the same
     * under every theme.
     */
    val addIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Add,
            contentDescription = "Agregar nuevo gasto",
            modifier = Modifier.size(24.dp),
            tint = Color.White
        )
    }

    /**
     * The fixed white color only stays readable on a dark or colored button background.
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
     * Bold weight, against the cancel label's Medium, sets confirm apart from cancel.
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
