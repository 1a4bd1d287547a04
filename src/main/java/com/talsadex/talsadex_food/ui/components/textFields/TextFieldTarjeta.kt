/*
 * A shared outlined text field and a preset built on it. TextFieldTarjeta forwards nearly every
 * option to OutlinedTextField with a 12.dp rounded shape, and adds a marker to the label for
 * required fields. StyledTextField only fills in a leading icon and the enabled flag, and leaves
 * everything else at TextFieldTarjeta's defaults.
 */
package com.talsadex.talsadex_food.ui.components.textFields

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import androidx.compose.material3.Icon

/**
 * Outlined text field used on the app's cards: a label above, an optional placeholder and icons.
 */
@Composable
fun TextFieldTarjeta(
    value: String,
    onValueChange: (String) -> Unit,
    label: String = "",
    modifier: Modifier = Modifier,
    placeholder: String = "",
    leadingIcon: (@Composable () -> Unit)? = null,
    trailingIcon: (@Composable () -> Unit)? = null,
    keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
    singleLine: Boolean = true,
    readOnly: Boolean = false,
    enabled: Boolean = true,
    minLines: Int = 1,
    maxLines: Int = if (singleLine) 1 else Int.MAX_VALUE,
    required: Boolean = false
) {
    // An empty label or placeholder passes null, so no empty slot is drawn. With required = true,
    // a label "Nombre" shows as "Nombre *", while an empty label shows nothing even when required.
    // maxLines defaults to 1 for a single-line field and to unlimited otherwise.
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier,
        label = if (label.isNotEmpty()) ({ Text(if (required) "$label *" else label) }) else null,
        placeholder = if (placeholder.isNotEmpty()) ({ Text(placeholder) }) else null,
        leadingIcon = leadingIcon,
        trailingIcon = trailingIcon,
        keyboardOptions = keyboardOptions,
        singleLine = singleLine,
        readOnly = readOnly,
        enabled = enabled,
        minLines = minLines,
        maxLines = maxLines,
        shape = RoundedCornerShape(12.dp)
    )
}

/**
 * Text field of the person form: label and a leading icon.
 */
@Composable
fun StyledTextField(
    value: String,
    onValueChange: (String) -> Unit,
    label: String,
    icon: ImageVector,
    enabled: Boolean = true,
    modifier: Modifier = Modifier
) {
    // The icon gets a null content description, so only the label names the field for
    // accessibility.
    TextFieldTarjeta(
        value = value,
        onValueChange = onValueChange,
        label = label,
        modifier = modifier,
        leadingIcon = { Icon(icon, contentDescription = null) },
        enabled = enabled
    )
}
