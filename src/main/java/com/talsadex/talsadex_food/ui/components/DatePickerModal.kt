/*
 * Shows a Material 3 date picker in a dialog and, on confirm, turns the chosen day into a
 * dd/MM/yyyy string for the caller. Confirming with no day chosen acts like cancelling and calls
 * onDismiss.
 */
package com.talsadex.talsadex_food.ui.components

import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.runtime.Composable
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/** Date picker dialog; [onDateSelected] gets the picked day as "dd/MM/yyyy". */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DatePickerModal(
    onDateSelected: (String) -> Unit,
    onDismiss: () -> Unit
) {
    // The picker state is remembered across recompositions and starts with no date selected.
    val state = rememberDatePickerState()
    DatePickerDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = {
                state.selectedDateMillis?.let { millis ->
                    // The picker gives midnight UTC of the chosen day.
                    val format = SimpleDateFormat("dd/MM/yyyy", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }
                    // Formatting in UTC keeps the chosen day: in a zone such as UTC−5, the same
                    // midnight would fall at 19:00 of the day before. Locale.US keeps the digits
                    // ASCII.
                    onDateSelected(format.format(Date(millis)))
                } ?: onDismiss()
            }) { Text("Aceptar") }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancelar") } }
    ) {
        DatePicker(state = state)
    }
}
