/*
 * Shows a modal card for renaming a printer. The caller owns the alias text: it passes the text in
 * as name and stores edits through onNameChange, so the field shows only what the caller writes
 * back. Cancelar, a tap outside the card or the back action all call onClose, while Guardar calls
 * onSave. Because onSave takes no arguments, the caller must read its own current name when
 * saving.
 */
package com.talsadex.talsadex_food.ui.components.dialogs

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

import com.talsadex.talsadex_food.Printer.PrinterInfo

@Composable
fun EditPrinterDialog(
    onClose: () -> Unit,
    modifier: Modifier = Modifier,
    name: String,
    onNameChange: (String) -> Unit,
    info: PrinterInfo?,
    onSave: () -> Unit
) {
    // With usePlatformDefaultWidth set to false, the platform's default dialog width no longer
    // applies, so the card's size comes from the modifier passed in.
    Dialog(
        onDismissRequest = onClose,
        properties = DialogProperties(
            usePlatformDefaultWidth = false,
            decorFitsSystemWindows = true
        )
    ) {
        // The shadow uses clip set to true, so the content is cut to the same 12 dp corners as the
        // card shape.
        Card(
            modifier = modifier
                .shadow(32.dp, RoundedCornerShape(12.dp), clip = true),
            shape = RoundedCornerShape(12.dp),
            colors = CardDefaults.cardColors(
                containerColor = Color.White
            )
        ) {
            editPrinterDialogContent(
                name = name,
                onNameChange = onNameChange,
                onClose = onClose,
                onSave = onSave
            )
        }
    }
}

/** Body of EditPrinterDialog: the alias field with Cancelar and Guardar. */
@Composable
fun editPrinterDialogContent(
    name: String,
    onNameChange: (String) -> Unit,
    onClose: () -> Unit,
    onSave: () -> Unit
) {
    Column(modifier = Modifier.padding(20.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Text("Editar impresora", style = MaterialTheme.typography.titleLarge, color = Color(0xFF073F68))
        OutlinedTextField(
            value = name,
            onValueChange = onNameChange,
            label = { Text("Alias") },
            singleLine = true,
            modifier = Modifier.fillMaxWidth()
        )
        // End arrangement pushes both buttons to the right edge, with Cancelar placed before
        // Guardar.
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
            TextButton(onClick = onClose) { Text("Cancelar") }
            // Guardar stays disabled while the alias is empty or only whitespace. For example, "
            // " blocks saving, so onSave never runs for a blank name.
            Button(onClick = onSave, enabled = name.isNotBlank()) { Text("Guardar") }
        }
    }
}
