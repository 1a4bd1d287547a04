/*
 * Provides generic dropdown selectors and two message dialogs for forms. SimpleDropdown maps a
 * string id to the matching item and hands it to DropdownSelector, which owns only the open or
 * closed state and reports each choice upward. The caller keeps the selection. WarningDialog and
 * SuccessDialog both go through MessageDialog and differ only in icon and colour.
 */
package com.talsadex.talsadex_food.ui.components

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MenuAnchorType
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Warning
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Dropdown whose selection is the id of an item (getId); onItemSelected gets that id.
 */
@Composable
fun <T> SimpleDropdown(
    items: List<T>,
    selectedItem: String,
    label: String,
    getDisplayText: (T) -> String,
    getId: (T) -> String,
    onItemSelected: (String) -> Unit,
    icon: ImageVector,
    enabled: Boolean = true
) {
    // The selected item is the first one whose id equals selectedItem. An id that matches nothing,
    // or an empty list, leaves the field blank, and with duplicate ids only the first item counts
    // as selected.
    DropdownSelector(
        label = label,
        items = items,
        selectedItem = items.firstOrNull { getId(it) == selectedItem },
        onItemSelected = { onItemSelected(getId(it)) },
        getDisplayText = getDisplayText,
        icon = icon,
        enabled = enabled
    )
}

/**
 * Dropdown whose selection is the item itself.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun <T> DropdownSelector(
    label: String,
    items: List<T>,
    selectedItem: T?,
    onItemSelected: (T) -> Unit,
    getDisplayText: (T) -> String,
    icon: ImageVector,
    enabled: Boolean = true
) {
    // Only whether the menu is open is kept here; the selected value comes from the caller on
    // every recomposition.
    var expanded by remember { mutableStateOf(false) }
    // While disabled, open requests are dropped, so the menu stays closed.
    ExposedDropdownMenuBox(expanded = expanded, onExpandedChange = { if (enabled) expanded = it }) {
        // The field is read-only and ignores typed input; it shows the selected item's text, or an
        // empty string when selectedItem is null.
        OutlinedTextField(
            value = selectedItem?.let(getDisplayText) ?: "",
            onValueChange = {},
            readOnly = true,
            enabled = enabled,
            label = { Text(label) },
            leadingIcon = { Icon(icon, contentDescription = null) },
            trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = expanded) },
            modifier = Modifier.menuAnchor(MenuAnchorType.PrimaryNotEditable, enabled).fillMaxWidth()
        )
        // A tap outside closes the menu without calling onItemSelected.
        ExposedDropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
            // An item click reports the choice first and then closes the menu; with an empty items
            // list, the menu opens with no entries.
            items.forEach { item ->
                DropdownMenuItem(
                    text = { Text(getDisplayText(item)) },
                    onClick = {
                        onItemSelected(item)
                        expanded = false
                    }
                )
            }
        }
    }
}

@Composable
fun WarningDialog(visible: Boolean, title: String, message: String, onDismissRequest: () -> Unit) {
    MessageDialog(visible, title, message, Icons.Default.Warning, Color(0xFFF57C00), onDismissRequest)
}

@Composable
fun SuccessDialog(visible: Boolean, title: String, message: String, onDismissRequest: () -> Unit) {
    MessageDialog(visible, title, message, Icons.Default.CheckCircle, Color(0xFF2E7D32), onDismissRequest)
}

@Composable
private fun MessageDialog(
    visible: Boolean, title: String, message: String, icon: ImageVector, color: Color, onDismissRequest: () -> Unit
) {
    // When visible is false, nothing is composed, so the dialog leaves composition rather than
    // being hidden.
    if (!visible) return
    // Both the Aceptar button and a dismiss request, such as a tap outside, call the same
    // onDismissRequest, so the caller cannot tell them apart.
    AlertDialog(
        onDismissRequest = onDismissRequest,
        icon = { Icon(icon, contentDescription = null, tint = color) },
        title = { Text(title) },
        text = { Text(message) },
        confirmButton = { TextButton(onClick = onDismissRequest) { Text("Aceptar") } }
    )
}
