package com.talsadex.talsadex_food.ui.components.empty

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Inbox
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/**
 * Empty-list notice for a list of [resourceName] (e.g. "mesas", "Notas de Venta").
 */
@Composable
fun EmptyListMessage(resourceName: String) {
    EmptyStateView(
        modifier = Modifier.fillMaxWidth(),
        icon = Icons.Default.Inbox,
        title = "Sin $resourceName",
        message = "No hay $resourceName para mostrar"
    )
}
