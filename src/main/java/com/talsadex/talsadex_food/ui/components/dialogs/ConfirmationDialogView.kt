/*
 * Shows a Material AlertDialog with a yes/no question, a tinted icon, a bold title and body text,
 * and reports the answer through one Boolean callback. Both buttons sit right-aligned in the
 * confirm slot, so the dialog has no separate dismiss button. Tapping outside or pressing back
 * goes to onDismissRequest, not to onConfirmation, so the caller sees three possible outcomes.
 */
package com.talsadex.talsadex_food.ui.components.dialogs

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties

/** A yes/no question: [onConfirmation] gets true for "Sí", false for "No". */
@Composable
fun ConfirmationDialog(
    modifier: Modifier = Modifier,
    title: String,
    text: String,
    imageVector: ImageVector,
    imageColor: Color,
    onDismissRequest: () -> Unit,
    onConfirmation: (Boolean) -> Unit
) {
    // Setting usePlatformDefaultWidth to false lets the passed modifier set the width. The white
    // container and 20 dp corners replace the theme's defaults.
    AlertDialog(
        modifier = modifier,
        onDismissRequest = onDismissRequest,
        icon = { Icon(imageVector, contentDescription = null, tint = imageColor, modifier = Modifier.size(40.dp)) },
        title = { Text(title, fontWeight = FontWeight.Bold) },
        text = { Text(text) },
        confirmButton = {
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.End)) {
                // "No" comes first, so it sits to the left of "Sí". Its error-colored container
                // marks it as the refusing choice, and its label comes from
                // ConfirmationDialogButtonContents.
                Button(
                    onClick = { onConfirmation(false) },
                    colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.error),
                    content = ConfirmationDialogButtonContents.noLabel
                )
                // "Sí" keeps the theme's default button colors, and its white medium-weight label
                // matches the styling of the "No" label.
                Button(onClick = { onConfirmation(true) }) {
                    Text("Sí", color = Color.White, fontWeight = FontWeight.Medium, style = MaterialTheme.typography.labelLarge)
                }
            }
        },
        shape = RoundedCornerShape(20.dp),
        containerColor = Color.White,
        properties = DialogProperties(usePlatformDefaultWidth = false)
    )
}
