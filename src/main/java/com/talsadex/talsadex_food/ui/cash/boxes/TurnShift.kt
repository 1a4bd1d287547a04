/*
 * Provides two dp clamps and two shift composables that keep no state of their own. For example,
 * 4.clampMin(8.dp) gives 8 dp and 12.clampMax(8.dp) gives 8 dp. The field shows the chosen shift
 * text and only reports taps. The dialog marks the option equal to selectedShift and reports
 * picks. The caller owns the selection and decides when the dialog closes.
 */
package com.talsadex.talsadex_food.ui.cash.boxes

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.max
import androidx.compose.ui.unit.min

/** This many dp, but never less than [minimum]. */
fun Int.clampMin(minimum: Dp): Dp = max(this.dp, minimum)

/** This many dp, but never more than [maximum]. */
fun Int.clampMax(maximum: Dp): Dp = min(this.dp, maximum)

/** The chosen shift, shown as a field; a tap opens the shift selector. */
@Composable
fun TurnShiftViewEdit(text: String, onClick: () -> Unit) {
    // clickable comes after padding in the chain, so the 4 dp vertical margin lies outside the tap
    // area.
    Surface(
        shape = RoundedCornerShape(30.dp),
        border = BorderStroke(1.dp, Color.LightGray),
        color = Color.White,
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 4.dp)
            .clickable(onClick = onClick)
    ) {
        // The text is shown as given, so an empty string leaves a blank field with no placeholder.
        Text(text, color = Color.Black, modifier = Modifier.padding(horizontal = 16.dp, vertical = 14.dp))
    }
}

/** Picks one of the shifts; the current one is marked. */
@Composable
fun TurnShiftSelectorModal(
    selectedShift: String,
    options: List<String>,
    onShiftSelected: (String) -> Unit,
    onDismiss: () -> Unit
) {
    // A tap outside the dialog and the Cerrar button both call onDismiss. Picking an option does
    // not close the dialog unless the caller does so in onShiftSelected.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Turno") },
        text = {
            Column {
                // The whole row and the radio button both report the same option, so a tap
                // anywhere on the row picks it.
                options.forEach { option ->
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        modifier = Modifier.fillMaxWidth().clickable { onShiftSelected(option) }
                    ) {
                        // The match uses string equality. If selectedShift is in none of the
                        // options, nothing is marked; if an option is duplicated, every copy is
                        // marked.
                        RadioButton(selected = option == selectedShift, onClick = { onShiftSelected(option) })
                        Text(option, style = MaterialTheme.typography.bodyLarge)
                    }
                }
            }
        },
        confirmButton = { TextButton(onClick = onDismiss) { Text("Cerrar") } }
    )
}
