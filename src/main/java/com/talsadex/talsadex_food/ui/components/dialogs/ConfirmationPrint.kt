/*
 * Shows a card dialog asking whether to print the receipt, with a print icon, a centered question
 * and two equal-width buttons. Each button reports its choice through onConfirm. Dismissing the
 * dialog by an outside tap or back calls only onDismiss, so the caller must handle that case apart
 * from a "no print" answer.
 */
package com.talsadex.talsadex_food.ui.components.dialogs

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Print
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

/**
 * Asks whether to print the document being issued; onConfirm gets true for "Imprimir" and false for
 * "Sin imprimir".
 */
@Composable
fun ConfirmationPrint(
    modifier: Modifier = Modifier,
    onDismiss: () -> Unit,
    onConfirm: (Boolean) -> Unit
) {
    // Turning off the platform's default width lets the passed modifier size the card.
    Dialog(onDismissRequest = onDismiss, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        Card(modifier = modifier, shape = RoundedCornerShape(16.dp)) {
            Column(
                modifier = Modifier.fillMaxWidth().padding(20.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // The icon is decorative, and its null description keeps it out of accessibility
                // readouts.
                Icon(Icons.Default.Print, contentDescription = null, tint = MaterialTheme.colorScheme.primary)
                Text("¿Desea imprimir el comprobante?", style = MaterialTheme.typography.titleMedium, textAlign = TextAlign.Center)
                Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    // Both buttons take weight 1f inside the Row, so they share its width equally.
                    // The outlined style marks "Sin imprimir" as the secondary choice.
                    OutlinedButton(onClick = { onConfirm(false) }, modifier = Modifier.weight(1f)) { Text("Sin imprimir") }
                    Button(onClick = { onConfirm(true) }, modifier = Modifier.weight(1f)) { Text("Imprimir") }
                }
            }
        }
    }
}
