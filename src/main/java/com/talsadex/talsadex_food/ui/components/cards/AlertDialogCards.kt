/*
 * Reusable confirm/cancel alert with a caller-supplied icon, title and message. Its accent colour
 * tints both the icon and the accept button, while the dialog itself stays white.
 */
package com.talsadex.talsadex_food.ui.components.cards

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties

/**
 * Two-button alert: [onConfirm] runs the action ("Aceptar"), [onDismiss] backs out ("Cancelar"),
 * [onDismissRequest] is a tap outside or back.
 */
@Composable
fun AlertDialogCards(
    modifier: Modifier = Modifier,
    onDismissRequest: () -> Unit,
    title: String,
    text: String,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
    icon: ImageVector,
    containerColor: Color,
) {
    // usePlatformDefaultWidth = false lifts the platform's default dialog width, so the width
    // comes from the content and the given modifier.
    AlertDialog(
        modifier = modifier,
        onDismissRequest = onDismissRequest,
        icon = { Icon(icon, contentDescription = null, tint = containerColor, modifier = Modifier.size(40.dp)) },
        title = { Text(title, fontWeight = FontWeight.Bold) },
        text = { Text(text) },
        confirmButton = {
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.End)) {
                // Both buttons sit together in the confirmButton slot, right-aligned with 8 dp
                // between them, and the dismissButton slot is left empty. "Cancelar" calls
                // onDismiss, which is separate from onDismissRequest, so the caller can handle the
                // two differently.
                OutlinedButton(onClick = onDismiss, shape = RoundedCornerShape(10.dp)) { Text("Cancelar") }
                // Filled with containerColor and given white text, whatever colour the caller
                // passes.
                Button(
                    onClick = onConfirm,
                    shape = RoundedCornerShape(10.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = containerColor)
                ) { Text("Aceptar", color = Color.White) }
            }
        },
        shape = RoundedCornerShape(20.dp),
        containerColor = Color.White,
        properties = DialogProperties(usePlatformDefaultWidth = false)
    )
}
