package com.talsadex.talsadex_food.ui.components

import android.content.Context
import android.content.res.Configuration
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalConfiguration

/**
 * Determina la configuración del dispositivo actual y la recuerda.
 *
 * La clasificación se basa en el ancho de la pantalla en Density-independent Pixels (`dp`).
 *
 * @return Un [DeviceConfiguration] que representa el tipo de dispositivo.
 */
@Composable
fun rememberDeviceConfiguration(): DeviceConfiguration {
    // Obtener la configuración actual del dispositivo.
    val configuration = LocalConfiguration.current
    // Boundaries are exclusive at the top: a width of exactly 600 is not Mobile and exactly 840 is
    // always TabletLandscape.
    val screenWidthDp = configuration.screenWidthDp
    val orientation = configuration.orientation

    // `remember` optimiza el cálculo y se invalida solo si la configuración cambia.
    return remember(configuration) {
        // Order matters: the Mobile check runs first, so a phone held in landscape below 600dp
        // still counts as Mobile.
        when {
            // Móviles: Anchos menores a 600dp.
            screenWidthDp < 600 -> DeviceConfiguration.Mobile

            // Tablets en orientación vertical: Anchos entre 600dp y 840dp y modo retrato.
            screenWidthDp < 840 && orientation == Configuration.ORIENTATION_PORTRAIT -> DeviceConfiguration.TabletPortrait

            // Tablets en orientación horizontal: Cualquier tablet que no sea de tipo TabletPortrait.
            else -> DeviceConfiguration.TabletLandscape
        }
    }
}

/** A tablet is a device whose smallest width is at least 600dp, whatever its orientation. */
fun isTablet(context: Context): Boolean = context.resources.configuration.smallestScreenWidthDp >= 600
