/*
 * Modal dialog shown when printing fails: it shows the given error text under a printer icon and
 * offers two ways out, one to the printer settings and one to close.
 */
package com.talsadex.talsadex_food.ui.components

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Print
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/** Printing failed: say why and offer the printer settings. */
@Composable
fun PrintErrorDialog(
    errorMessage: String,
    onDismiss: () -> Unit,
    onConfigure: () -> Unit
) {
    // Both a tap outside or back and "Cerrar" call onDismiss, while "Configurar impresora" calls
    // only onConfigure, so the caller decides whether the dialog also closes when the settings
    // open. The icon takes the theme's error colour and has no content description.
    AlertDialog(
        onDismissRequest = onDismiss,
        icon = { Icon(Icons.Default.Print, contentDescription = null, tint = MaterialTheme.colorScheme.error) },
        title = { Text("Impresora") },
        text = { Text(errorMessage) },
        confirmButton = { Button(onClick = onConfigure) { Text("Configurar impresora") } },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cerrar") } },
        shape = RoundedCornerShape(20.dp),
        containerColor = Color.White
    )
}
