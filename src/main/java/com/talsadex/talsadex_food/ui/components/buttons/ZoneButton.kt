/*
 * Stateless chip showing one zone name and whether it is selected.
 */
package com.talsadex.talsadex_food.ui.components.buttons

import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/** Zone filter chip of the table grid. */
@Composable
fun ZoneButton(text: String, isSelected: Boolean, onClick: () -> Unit) {
    // Selection is passed in; a click only calls onClick.
    FilterChip(selected = isSelected, onClick = onClick, label = { Text(text) })
}
