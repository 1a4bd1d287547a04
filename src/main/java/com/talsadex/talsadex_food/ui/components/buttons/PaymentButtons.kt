/*
 * Shared button styles for the payment screens: a selectable option button that swaps fill and
 * text colour, a filled icon-and-label action button, and a cancel/confirm pair. None holds state;
 * selection, enablement and what a click does all come from the caller.
 */
package com.talsadex.talsadex_food.ui.components.buttons

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

/**
 * Option button: filled with selectedColor while selected, outlined otherwise.
 */
@Composable
fun SelectableButton(
    text: String,
    icon: ImageVector,
    isSelected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    selectedColor: Color = MaterialTheme.colorScheme.primary
) {
    // The border is always selectedColor, so an unselected button still shows its option colour as
    // outline and text on white. Selecting only swaps the fill and content colours.
    OutlinedButton(
        onClick = onClick,
        modifier = modifier,
        shape = RoundedCornerShape(12.dp),
        border = BorderStroke(1.dp, selectedColor),
        colors = ButtonDefaults.outlinedButtonColors(
            containerColor = if (isSelected) selectedColor else Color.White,
            contentColor = if (isSelected) Color.White else selectedColor
        )
    ) {
        Icon(icon, contentDescription = null, modifier = Modifier.size(18.dp))
        Spacer(Modifier.width(4.dp))
        // One line with an ellipsis keeps a long label from making the button taller in a row of
        // options.
        Text(text, maxLines = 1, overflow = TextOverflow.Ellipsis)
    }
}

/**
 * Filled action button with an icon, in the given colour.
 */
@Composable
fun ActionButtonPayments(
    text: String,
    icon: ImageVector,
    color: Color,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    onClick: () -> Unit
) {
    // Only the enabled colours are set, so a disabled button falls back to the Material default
    // disabled colours rather than color.
    Button(
        onClick = onClick,
        modifier = modifier,
        enabled = enabled,
        shape = RoundedCornerShape(12.dp),
        colors = ButtonDefaults.buttonColors(containerColor = color, contentColor = Color.White)
    ) {
        Icon(icon, contentDescription = null, modifier = Modifier.size(18.dp))
        Spacer(Modifier.width(6.dp))
        Text(text, maxLines = 1, overflow = TextOverflow.Ellipsis)
    }
}

/**
 * Cancel and confirm buttons side by side; confirm is disabled while enabled is false.
 */
@Composable
fun ButtonsConfirmation(
    onConfirm: () -> Unit,
    onCancel: () -> Unit,
    confirmText: String = "Confirmar",
    enabled: Boolean = true,
    modifier: Modifier = Modifier
) {
    // The caller's modifier comes first, then the row is forced to full width with 8 dp of
    // padding.
    Row(
        modifier = modifier.fillMaxWidth().padding(8.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Both buttons take weight 1f, so they split the width evenly whatever their text. Cancel
        // stays clickable even while confirm is disabled.
        OutlinedButton(onClick = onCancel, modifier = Modifier.weight(1f), shape = RoundedCornerShape(12.dp)) {
            Text("Cancelar")
        }
        Button(onClick = onConfirm, enabled = enabled, modifier = Modifier.weight(1f), shape = RoundedCornerShape(12.dp)) {
            Text(confirmText)
        }
    }
}
