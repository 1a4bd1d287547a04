package com.talsadex.talsadex_food.ui.print.usb

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Power
import androidx.compose.material.icons.filled.PowerOff
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * Contenido del botón de conexión/desconexión.
 *
 * @property isConnected Estado de conexión del dispositivo.
 * @constructor Crea el contenido visual del botón.
 */
internal class ConnectButtonContent(
    private val isConnected: Boolean
) {
    /**
     * Renderiza el contenido del botón de conexión.
     */
    @Composable
    operator fun RowScope.invoke() {
        // The icon, its description and the label all branch on the same flag. If one branch
        // changes, the others must change with it, or the button will show one action and announce
        // another.
        Icon(
            imageVector = if (isConnected) Icons.Filled.PowerOff else Icons.Filled.Power,
            contentDescription = if (isConnected) "Desconectar" else "Conectar",
            modifier = Modifier.size(16.dp)
        )
        // The spacing matches the search button (16 dp icon, 8 dp gap), so both buttons line up
        // when they sit side by side.
        Spacer(Modifier.width(8.dp))
        Text(
            text = if (isConnected) "Desconectar" else "Conectar",
            fontWeight = FontWeight.Medium
        )
    }
}
