/*
 * Builds the inner row of the scan button from the one flag passed at construction: a 16 dp
 * leading element, an 8 dp gap, then a fixed label. The invoke extension needs a RowScope
 * receiver, such as a button's content lambda.
 */
package com.talsadex.talsadex_food.ui.print.usb

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * Contenido del botón para buscar dispositivos.
 *
 * @property isScanning Indica si el sistema está buscando dispositivos.
 * @constructor Crea el contenido visual del botón.
 */
internal class ScanButtonContent(
    private val isScanning: Boolean
) {
    /**
     * Renderiza el contenido del botón de búsqueda.
     */
    @Composable
    operator fun RowScope.invoke() {
        // Only the leading element depends on isScanning; the label text is the same in both
        // states.
        if (isScanning) {
            // Sized at 16 dp like the search icon, so switching between the two does not move the
            // spacer or the label.
            CircularProgressIndicator(
                modifier = Modifier.size(16.dp),
                color = MaterialTheme.colorScheme.primary,
                strokeWidth = 2.dp
            )
        } else {
            Icon(
                imageVector = Icons.Filled.Search,
                contentDescription = "Buscar",
                modifier = Modifier.size(16.dp)
            )
        }
        Spacer(Modifier.width(8.dp))
        Text(
            text = "Buscar",
            fontWeight = FontWeight.Medium
        )
    }
}
