/*
 * Draws a selector's anchor field and its popup option list inside an exposed dropdown box, with
 * the caller owning both the selected string and the expanded flag. The selection fills the
 * field's text and picks which option is highlighted. The expanded MutableState is read to show
 * the menu and set to false on dismiss or after a pick. The same state object goes to the trailing
 * composable, so the field and the menu share one open/closed source.
 */
package com.talsadex.talsadex_food.ui.components.dropdown

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBoxScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.MenuDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

// Read-only text field plus the option list shown inside the ExposedDropdownMenuBox.
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun ExposedDropdownMenuBoxScope.SelectorTarjetaContent(
    icono: ImageVector?,
    enabled: Boolean,
    valorSeleccionado: String,
    maxHeight: Dp,
    label: String,
    expanded: MutableState<Boolean>,
    opciones: List<String>,
    onValorSeleccionado: (String) -> Unit
) {
    // The leading slot stays null when no icon is given, so the field leaves no icon space instead
    // of drawing an empty one.
    val leading: (@Composable () -> Unit)? = if (icono != null) {
        { SelectorTarjetaIcon(icono, label, enabled) }
    } else {
        null
    }
    // menuAnchor ties this field to the box, which uses it to place the menu and toggle it on tap;
    // the 0.75 alpha dims a disabled field on top of its disabled colors.
    val outlinedModifier = Modifier
        .menuAnchor()
        .fillMaxWidth()
        .alpha(if (enabled) 1.0f else 0.75f)
    val outlinedShape = RoundedCornerShape(12.dp)
    // Disabled states use fixed greys, while enabled states follow the theme primary, lowered to
    // 0.4 alpha for the unfocused indicator and 0.7 for the unfocused label.
    val outlinedColors = TextFieldDefaults.colors(
        focusedTextColor = Color.Black,
        unfocusedTextColor = Color.Black,
        disabledTextColor = Color(0xFF7A7A7A),
        focusedContainerColor = Color.White,
        unfocusedContainerColor = Color.White,
        disabledContainerColor = Color(0xFFF1F3F5),
        focusedIndicatorColor = MaterialTheme.colorScheme.primary,
        unfocusedIndicatorColor = MaterialTheme.colorScheme.primary.copy(alpha = 0.4f),
        disabledIndicatorColor = Color(0xFFB0B0B0),
        disabledLeadingIconColor = Color(0xFF9E9E9E),
        disabledTrailingIconColor = Color(0xFF9E9E9E),
        focusedLabelColor = MaterialTheme.colorScheme.primary,
        unfocusedLabelColor = MaterialTheme.colorScheme.primary.copy(alpha = 0.7f),
        disabledLabelColor = Color(0xFF8A8A8A),
        cursorColor = MaterialTheme.colorScheme.primary
    )
    val outlinedLabel: @Composable () -> Unit = {
        SelectorTarjetaLabel(label, enabled)
    }
    val outlinedTrailing: @Composable () -> Unit = {
        SelectorTarjetaTrailing(enabled, expanded)
    }

    // Typing is ignored by the empty onValueChange and readOnly flag, so the shown text changes
    // only when the caller passes a new valorSeleccionado.
    OutlinedTextField(
        value = valorSeleccionado,
        onValueChange = {},
        readOnly = true,
        enabled = enabled,
        modifier = outlinedModifier,
        leadingIcon = leading,
        label = outlinedLabel,
        singleLine = true,
        shape = outlinedShape,
        colors = outlinedColors,
        trailingIcon = outlinedTrailing
    )

    // exposedDropdownSize makes the menu as wide as the anchor field, and heightIn caps its height
    // at maxHeight.
    ExposedDropdownMenu(
        expanded = expanded.value,
        onDismissRequest = { expanded.value = false },
        modifier = Modifier
            .exposedDropdownSize()
            .heightIn(max = maxHeight)
            .background(Color.White)
            .clip(RoundedCornerShape(14.dp))
    ) {
        opciones.forEachIndexed { index, value ->
            val selected = value == valorSeleccionado
            val itemColors = MenuDefaults.itemColors(
                textColor = Color.Black,
                trailingIconColor = MaterialTheme.colorScheme.primary,
                leadingIconColor = MaterialTheme.colorScheme.primary,
                disabledTextColor = Color.Gray
            )
            val itemModifier = Modifier
                .fillMaxWidth()
                .background(
                    if (selected) {
                        MaterialTheme.colorScheme.primary.copy(alpha = 0.08f)
                    } else {
                        Color.Transparent
                    }
                )
            val itemText: @Composable () -> Unit = {
                SelectorTarjetaItem(selected, value)
            }
            // The click lambda is remembered per callback and option value. It reports the choice
            // before closing the menu, so the caller gets the new value in the same click that
            // collapses the list.
            val itemClick = remember(onValorSeleccionado, value) {
                {
                    onValorSeleccionado(value)
                    expanded.value = false
                }
            }

            DropdownMenuItem(
                text = itemText,
                onClick = itemClick,
                modifier = itemModifier,
                enabled = true,
                colors = itemColors,
                contentPadding = PaddingValues(horizontal = 16.dp, vertical = 6.dp)
            )

            // Dividers go only between items: with three options lastIndex is 2, so dividers
            // follow indices 0 and 1. A single option gets none, and an empty list draws an empty
            // menu.
            if (index < opciones.lastIndex) {
                HorizontalDivider(
                    modifier = Modifier.padding(horizontal = 12.dp),
                    thickness = 1.dp,
                    color = MaterialTheme.colorScheme.primary.copy(alpha = 0.8f)
                )
            }
        }
    }
}
