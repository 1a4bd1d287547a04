/*
 * Editable combo field: the user can type into a TextFieldTarjeta or pick a saved value from a
 * drop-down attached to it. One remembered open/closed flag drives both the trailing arrow and the
 * menu. Typing and picking both report through the same onValueChange, so the caller owns the
 * text.
 */
package com.talsadex.talsadex_food.ui.components

import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuAnchorType
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import com.talsadex.talsadex_food.ui.components.textFields.TextFieldTarjeta

/**
 * Text field that can be typed into freely or filled from [sugerencias] (the values saved for the
 * chosen customer), shown in a drop-down under it.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SelectorEditableTarjeta(
    value: String,
    onValueChange: (String) -> Unit,
    label: String,
    sugerencias: List<String>,
    placeholder: String = "",
    leadingIcon: ImageVector? = null,
    required: Boolean = false,
    modifier: Modifier = Modifier
) {
    // Local to this composition; starts closed and goes back to closed on a pick or a dismiss.
    var expanded by remember { mutableStateOf(false) }
    ExposedDropdownMenuBox(expanded = expanded, onExpandedChange = { expanded = it }, modifier = modifier) {
        // menuAnchor marks this field as the anchor the menu opens under, and the PrimaryEditable
        // type keeps it accepting typed text.
        TextFieldTarjeta(
            value = value,
            onValueChange = onValueChange,
            label = label,
            placeholder = placeholder,
            leadingIcon = leadingIcon?.let { { Icon(it, null, tint = MaterialTheme.colorScheme.primary) } },
            trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded) },
            required = required,
            modifier = Modifier.menuAnchor(ExposedDropdownMenuAnchorType.PrimaryEditable)
        )
        // The menu opens only while there is at least one suggestion. With an empty list a tap
        // still flips expanded and the arrow, but nothing drops down. The list is shown whole, not
        // filtered by what is typed.
        ExposedDropdownMenu(expanded = expanded && sugerencias.isNotEmpty(), onDismissRequest = { expanded = false }) {
            // A pick replaces the whole field value with the suggestion, then closes the menu.
            sugerencias.forEach { sugerencia ->
                DropdownMenuItem(
                    text = { Text(sugerencia) },
                    onClick = {
                        onValueChange(sugerencia)
                        expanded = false
                    }
                )
            }
        }
    }
}
