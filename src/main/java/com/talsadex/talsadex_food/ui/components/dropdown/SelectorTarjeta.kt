/*
 * Builds a card-style dropdown selector. SelectorTarjeta keeps the open or closed flag in an
 * ExposedDropdownMenuBox and passes it, with all the inputs, to SelectorTarjetaContent. The small
 * internal composables draw the leading icon, the label, the arrow and the list rows; the icon,
 * label and arrow turn grey when disabled. The flag travels as a MutableState, so the code it is
 * passed to reads and can change the same value.
 */
package com.talsadex.talsadex_food.ui.components.dropdown

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material.icons.filled.ArrowDropUp
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.ui.Alignment

/**
 * Read-only selector: a field showing the chosen option and a list of the options below it.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SelectorTarjeta(
    label: String,
    selected: String,
    options: List<String>,
    onSelected: (String) -> Unit,
    modifier: Modifier = Modifier,
    icon: ImageVector? = null,
    enabled: Boolean = true,
    maxHeight: Dp = 280.dp
) {
    val expanded = remember { mutableStateOf(false) }
    // When enabled is false, a requested change is ignored, so taps on the box cannot open the
    // menu.
    ExposedDropdownMenuBox(
        expanded = expanded.value,
        onExpandedChange = { if (enabled) expanded.value = it },
        modifier = modifier
    ) {
        // The expanded state is passed as the state object itself, not its current value, so the
        // content can read it or change it.
        SelectorTarjetaContent(icon, enabled, selected, maxHeight, label, expanded, options, onSelected)
    }
}

/**
 * The label doubles as the icon's content description, so screen readers announce the field name.
 * The tint is primary when enabled and grey otherwise.
 */
@Composable
internal fun SelectorTarjetaIcon(icono: ImageVector, label: String, enabled: Boolean) {
    Icon(icono, contentDescription = label, tint = if (enabled) MaterialTheme.colorScheme.primary else Color.Gray)
}

@Composable
internal fun SelectorTarjetaLabel(label: String, enabled: Boolean) {
    Text(label, color = if (enabled) MaterialTheme.colorScheme.primary else Color.Gray)
}

/**
 * The arrow points up while the menu is open and down while it is closed. It only reads the state
 * passed in and never changes it.
 */
@Composable
internal fun SelectorTarjetaTrailing(enabled: Boolean, expanded: MutableState<Boolean>) {
    Icon(
        if (expanded.value) Icons.Filled.ArrowDropUp else Icons.Filled.ArrowDropDown,
        contentDescription = null,
        tint = if (enabled) MaterialTheme.colorScheme.primary else Color.Gray
    )
}

/**
 * A row of the option list. The chosen value is bold and followed by a check mark, while other
 * rows show plain text only.
 */
@Composable
internal fun SelectorTarjetaItem(selected: Boolean, value: String) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(value, fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal)
        if (selected) {
            Spacer(Modifier.weight(1f))
            Icon(Icons.Filled.Check, contentDescription = null)
        }
    }
}
