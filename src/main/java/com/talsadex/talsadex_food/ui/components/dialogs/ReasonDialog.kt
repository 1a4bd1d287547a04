package com.talsadex.talsadex_food.ui.components.dialogs

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

/**
 * Dismissing outside the dialog and closing from the content both call onClose.
 */
@Composable
fun ReasonDialog(
  modifier: Modifier,
  reason: String,
  onReasonChange: (String) -> Unit,
  onClose: () -> Unit,
  onClick: () -> Unit
) {
  Dialog(
    onDismissRequest = onClose,
    properties = DialogProperties(usePlatformDefaultWidth = false)
  ) {
    Card(
      modifier = modifier.shadow(elevation = 32.dp, shape = RoundedCornerShape(12.dp), clip = true),
      shape = RoundedCornerShape(12.dp),
      colors = CardDefaults.cardColors(containerColor = Color.White)
    ) {
      ReasonDialogContent(reason, onReasonChange, onClose, onClick)
    }
  }
}
