/*
 * Top-level composable lambdas, each drawing one Material icon; as vals they are built once and
 * shared.
 */
package com.talsadex.talsadex_food.ui.components.cards

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * Tint reads the enclosing MaterialTheme's primary color at composition.
 */
val editIconContent: @Composable () -> Unit = {
    Icon(
        Icons.Default.Edit, contentDescription = "Editar",
        tint = MaterialTheme.colorScheme.primary
    )
}

/**
 * Fixed red tint, independent of the theme.
 */
val deleteIconContent: @Composable () -> Unit = {
    Icon(
        Icons.Default.Delete, contentDescription = "Eliminar",
        tint = Color.Red
    )
}
