package com.talsadex.talsadex_food.ui.components

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ScreenLockLandscape
import androidx.compose.material.icons.filled.ScreenLockPortrait
import androidx.compose.material.icons.filled.ScreenLockRotation
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color

/**
 * Un componente de ícono para usar en un encabezado de perfil.
 *
 * Muestra un ícono específico de [ScreenLock*] según la orientación actual.
 *
 * @param screenOrientation El estado que contiene el valor de orientación actual.
 * @param iconTint El color a aplicar al ícono.
 */
@Composable
fun ProfileHeaderOrientationIcon(
    screenOrientation: MutableState<Int>,
    iconTint: Color,
) {
    // Only 0 and 1 have their own icons; any other value, including negatives, shows the rotation
    // icon.
    val icon = when (screenOrientation.value) {
        0 -> Icons.Default.ScreenLockLandscape
        1 -> Icons.Default.ScreenLockPortrait
        else -> Icons.Default.ScreenLockRotation// rotacion
    }

    // The icon has no click handler here, so any orientation change must be wired by the caller
    // through screenOrientation.
    Icon(
        imageVector = icon,
        contentDescription = "Cambiar orientación",
        tint = iconTint, // Se aplica el color recibido por parámetro.
    )
}
