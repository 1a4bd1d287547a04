package com.talsadex.talsadex_food.ui.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp

/**
 * Un encabezado estandarizado para las pantallas principales de la aplicación.
 * Incluye el menú hamburguesa, el título de la pantalla y un espacio para un icono de acción.
 *
 * @param title El texto que se muestra en el centro del encabezado.
 * @param onMenuIconClick Lambda que se ejecuta al hacer clic en el icono de menú (abrir el drawer).
 * @param actionIcon ImageVector del icono que se mostrará a la derecha.
 * @param actionIconTint El color con el que se teñirá el icono de acción. Por defecto es el color primario.
 * @param onActionIconClick Lambda reservada para el clic en el icono de acción; el icono no es clicable.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AppHeaderWithAction(
    title: String,
    onMenuIconClick: () -> Unit,
    actionIcon: ImageVector,
    onActionIconClick: () -> Unit,
    actionIconTint: Color = MaterialTheme.colorScheme.primary
) {
    // The action icon has no clickable modifier, so onActionIconClick is never invoked and tapping
    // the icon does nothing.
    TopAppBar(
        title = {
            Text(
                text = title,
                style = MaterialTheme.typography.titleMedium,
                color = MaterialTheme.colorScheme.onPrimary
            )
        },
        navigationIcon = {
            Icon(
                imageVector = Icons.Default.Menu,
                contentDescription = "Abrir menú",
                modifier = Modifier.clickable(onClick = onMenuIconClick),
                tint = MaterialTheme.colorScheme.onPrimary
            )
        },
        actions = {
            Icon(
                imageVector = actionIcon,
                contentDescription = "Acción",
                modifier = Modifier
                    .size(30.dp),
                tint = actionIconTint
            )
        },
        colors = TopAppBarDefaults.topAppBarColors(
            containerColor = MaterialTheme.colorScheme.primary,
            titleContentColor = MaterialTheme.colorScheme.onPrimary
        )
    )
}
