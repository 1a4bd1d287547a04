/*
 * Forwards value, label, keyboard options and modifier unchanged to a single-line
 * OutlinedTextField. The caller owns the text and must feed each onValueChange result back into
 * value.
 */
package com.talsadex.talsadex_food.ui.components.textFields

import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/** Small single-line field with a label, for inline edits of a cart line. */
@Composable
fun CompactTextField(
    value: String,
    onValueChange: (String) -> Unit,
    label: String,
    keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
    modifier: Modifier = Modifier
) {
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        label = { Text(label) },
        singleLine = true,
        keyboardOptions = keyboardOptions,
        modifier = modifier
    )
}
