/*
 * Shows a modal card that asks for a reason text and offers confirm and cancel actions. The caller
 * owns the text: it passes `reason` in and updates it from `onReasonChange`, so the dialog keeps
 * no state of its own. `ReasonDialog` supplies the window and card, and `ReasonDialogContent`
 * draws the field and the buttons inside it.
 */
package com.talsadex.talsadex_food.ui.components.dialogs

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

@Composable
fun ReasonDialog(
  modifier: Modifier,
  reason: String,
  onReasonChange: (String) -> Unit,
  onClose: () -> Unit,
  onClick: () -> Unit
) {
  // Turning off the platform default width lets the caller's modifier set the card's width. A back
  // press or a tap outside goes to `onClose`, the same callback as the cancel button.
  Dialog(
    onDismissRequest = onClose,
    properties = DialogProperties(usePlatformDefaultWidth = false)
  ) {
    // The shadow is clipped to the same 12dp rounded shape as the card so their corners line up.
    Card(
      modifier = modifier.shadow(elevation = 32.dp, shape = RoundedCornerShape(12.dp), clip = true),
      shape = RoundedCornerShape(12.dp),
      colors = CardDefaults.cardColors(containerColor = Color.White)
    ) {
      ReasonDialogContent(reason, onReasonChange, onClose, onClick)
    }
  }
}

/** The reason field and the buttons: "Cancelar" calls onClose, "Anular" calls onClick once a reason is typed. */
@Composable
internal fun ReasonDialogContent(
  reason: String,
  onReasonChange: (String) -> Unit,
  onClose: () -> Unit,
  onClick: () -> Unit
) {
  Column(modifier = Modifier.fillMaxWidth().padding(20.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
    Text("Motivo de anulación", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
    // The field shows only the `reason` it is given, so typing appears only if the caller writes
    // the new value back.
    OutlinedTextField(
      value = reason,
      onValueChange = onReasonChange,
      label = { Text("Motivo") },
      modifier = Modifier.fillMaxWidth(),
      minLines = 2
    )
    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.End)) {
      OutlinedButton(onClick = onClose) { Text("Cancelar") }
      // Because of `isNotBlank`, whitespace such as "   " keeps the button disabled. `onClick`
      // passes no text, so the caller reads its own `reason`.
      Button(
        onClick = onClick,
        enabled = reason.isNotBlank(),
        colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.error)
      ) { Text("Anular") }
    }
  }
}
