/*
 * Lists the sale note's options as full-width outlined buttons inside an AlertDialog and hands the
 * tapped label back to the caller. The confirm slot is empty, so the only built-in action is a red
 * "Cancelar" button in the dismiss slot. That button is wired to the same onDismiss as an outside
 * tap.
 */
package com.talsadex.talsadex_food.ui.components.dialogs

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/** The sale note's options, one button each; a choice is handed to [onOptionSelected] by its label. */
@Composable
fun OptionsSaleNoteDialog(
    options: List<String>,
    onDismiss: () -> Unit,
    onOptionSelected: (String) -> Unit,
) {
    // The dialog does not close itself when an option is chosen: onOptionSelected only reports the
    // label, and the caller must stop showing the dialog. wrapContentHeight lets the dialog's
    // height follow its content.
    AlertDialog(
        onDismissRequest = onDismiss,
        modifier = Modifier.wrapContentHeight(),
        confirmButton = {},
        dismissButton = {
            OutlinedButton(
                onClick = onDismiss,
                modifier = Modifier.fillMaxWidth(),
                colors = ButtonDefaults.outlinedButtonColors(contentColor = Color(0xFFD32F2F)),
                border = BorderStroke(1.dp, Color(0xFFD32F2F).copy(alpha = 0.5f))
            ) { Text("Cancelar") }
        },
        title = { Text("Opciones") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // One button is drawn for each entry, in list order, and an empty list leaves only
                // the title and "Cancelar". Duplicate labels produce buttons that report the same
                // string, so the caller cannot tell them apart.
                options.forEach { option ->
                    OutlinedButton(
                        onClick = { onOptionSelected(option) },
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(10.dp),
                        colors = ButtonDefaults.outlinedButtonColors(contentColor = MaterialTheme.colorScheme.primary),
                        border = BorderStroke(1.dp, MaterialTheme.colorScheme.primary.copy(alpha = 0.3f))
                    ) { Text(option) }
                }
            }
        },
        shape = RoundedCornerShape(20.dp),
        containerColor = Color.White
    )
}
