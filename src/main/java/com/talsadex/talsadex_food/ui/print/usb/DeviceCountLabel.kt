package com.talsadex.talsadex_food.ui.print.usb

import android.hardware.usb.UsbDevice
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * Etiqueta que muestra la cantidad de dispositivos encontrados.
 *
 * @property devices Lista de dispositivos USB detectados.
 * @constructor Crea una etiqueta con el conteo de dispositivos.
 */
internal class DeviceCountLabel(
    private val devices: List<UsbDevice>
) {
    /**
     * Renderiza el conteo de dispositivos.
     */
    @Composable
    operator fun invoke() {
        // Only the bare number is shown, with no unit or word, so an empty list renders "0". The
        // white color assumes a dark background behind the label; on a light surface it would not
        // be readable.
        Text(
            text = "${devices.size}",
            style = MaterialTheme.typography.bodySmall,
            color = Color.White,
            fontWeight = FontWeight.Medium,
            modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp)
        )
    }
}
