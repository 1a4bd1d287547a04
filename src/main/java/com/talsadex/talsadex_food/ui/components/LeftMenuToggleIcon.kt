/*
 * Draws the white toggle icon for the left menu. It reads expanded to show the open-menu glyph
 * while the menu is shown and the plain menu glyph otherwise, and it never writes that state.
 */
package com.talsadex.talsadex_food.ui.components

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material.icons.filled.MenuOpen
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color

@Composable
internal fun LeftMenuToggleIcon(
    expanded: MutableState<Boolean>
) {
    Icon(
        imageVector = if (expanded.value) Icons.Default.MenuOpen else Icons.Default.Menu,
        contentDescription = "Menú acciones",
        tint = Color.White
    )
}
