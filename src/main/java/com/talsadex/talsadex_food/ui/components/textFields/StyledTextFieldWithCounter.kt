/*
 * Renders a single-line outlined text input that caps its length and shows a live character count.
 * Each edit passes through a remembered wrapper that forwards the new text to the caller, cut to
 * maxLength if longer. The caller owns the value and must feed the forwarded text back in. The
 * counter reads that value, so it changes only after the caller stores the text.
 */
package com.talsadex.talsadex_food.ui.components.textFields

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * If maxLength is negative, every edit takes the truncation branch and take throws
 * IllegalArgumentException. If it is zero, every edit forwards an empty string.
 */
@Composable
fun StyledTextFieldWithCounter(
    value: String,
    onValueChange: (String) -> Unit,
    label: String,
    leadingIcon: (@Composable () -> Unit)? = null,
    keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
    enabled: Boolean = true,
    maxLength: Int = 20 // Limit characters to 20
) {
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {

        // The container is white in all three states, so a disabled field stands out only by its
        // gray text and faint indicator.
        val focusedContainerColor = Color.White
        val unfocusedContainerColor = Color.White
        val disabledContainerColor = Color.White
        val focusedTextColor = Color.Black
        val unfocusedTextColor = Color.Black
        val disabledTextColor = Color.Gray

        val shape = RoundedCornerShape(12.dp)
        val primary = MaterialTheme.colorScheme.primary

        // The cursor, indicator and label follow the theme's primary color; unfocused variants use
        // 40% and 70% alpha.
        val colors = TextFieldDefaults.colors(
            focusedTextColor = focusedTextColor,
            unfocusedTextColor = unfocusedTextColor,
            disabledTextColor = disabledTextColor,
            focusedContainerColor = focusedContainerColor,
            unfocusedContainerColor = unfocusedContainerColor,
            disabledContainerColor = disabledContainerColor,
            cursorColor = primary,
            focusedIndicatorColor = primary,
            unfocusedIndicatorColor = primary.copy(alpha = 0.4f),
            disabledIndicatorColor = Color.Gray.copy(alpha = 0.3f),
            focusedLabelColor = primary,
            unfocusedLabelColor = primary.copy(alpha = 0.7f)
        )

        // Remember the limited input handler
        val onValueChangeLimited = remember(onValueChange, maxLength) {
            { newText: String ->
                if (newText.length <= maxLength) {
                    // With maxLength 20, pasting 25 characters forwards only the first 20. Text at
                    // or under the limit is forwarded unchanged.
                    onValueChange(newText)
                } else {
                    // Truncate to maxLength
                    onValueChange(newText.take(maxLength))
                }
            }
        }

        // The remember keys keep the same wrapper across recompositions and rebuild it only when
        // onValueChange or maxLength changes.
        OutlinedTextField(
            value = value,
            onValueChange = onValueChangeLimited,  // Use the limit handler
            modifier = Modifier.fillMaxWidth(),     // TextField uses fillMaxWidth
            enabled = enabled,
            label = { Text(label) },
            leadingIcon = leadingIcon,
            trailingIcon = {
                Text(
                    text = "${value.length}/$maxLength",
                    color = if (value.length == maxLength) {
                        // Red only when the length equals maxLength exactly; a caller-supplied
                        // value longer than the limit is shown as is, with the normal color.
                        Color.Red
                    } else {
                        Color(0xFF073F68).copy(alpha = 0.7f)
                    },
                    style = MaterialTheme.typography.labelSmall
                )
            },
            keyboardOptions = keyboardOptions,
            singleLine = true,
            shape = shape,
            colors = colors
        )

    }
}
