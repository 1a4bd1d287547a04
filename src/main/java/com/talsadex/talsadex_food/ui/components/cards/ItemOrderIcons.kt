/*
 * Small stateless pieces of a cart line: three icons and a price label, each chosen from a flag or
 * field of the line, and none with a click action of its own.
 */
package com.talsadex.talsadex_food.ui.components.cards

import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.EditNote
import androidx.compose.material.icons.filled.RestartAlt
import androidx.compose.material.icons.filled.ShoppingBag
import androidx.compose.material.icons.filled.Restaurant
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.talsadex.talsadex_food.models.api.LocalOrden

/**
 * Icons and the price box of one cart line (SelectedProductItemContent).
 */
object ItemOrderIcons {
    /** Filled note icon when the line has an observation, plain edit icon otherwise. */
    @Composable
    fun observationIcon(selectedProduct: LocalOrden) {
        // A null observation and an empty one both count as none.
        val hasObservation = !selectedProduct.observation.isNullOrEmpty()
        Icon(
            imageVector = if (hasObservation) Icons.Filled.EditNote else Icons.Filled.Edit,
            contentDescription = "Observación",
            tint = if (hasObservation) MaterialTheme.colorScheme.primary else Color.Gray
        )
    }

    /** Bag for take-away, plate for eating in. */
    @Composable
    fun paraLlevarIcon(paraLlevar: Boolean) {
        // The flag switches the icon, description and tint together, so screen readers hear the
        // same choice the icon shows.
        Icon(
            imageVector = if (paraLlevar) Icons.Filled.ShoppingBag else Icons.Filled.Restaurant,
            contentDescription = if (paraLlevar) "Para llevar" else "Para consumo en local",
            tint = if (paraLlevar) Color(0xFF006400) else Color.Gray
        )
    }

    /**
     * Remove icon for a line, red with the description "Quitar"; the action belongs to whatever
     * wraps it.
     */
    @Composable
    fun resetIcon() {
        Icon(Icons.Filled.RestartAlt, contentDescription = "Quitar", tint = Color.Red)
    }

    /** Unit price, green for a take-away line. */
    @Composable
    fun priceDisplay(finalPrice: Double, paraLlevar: Boolean) {
        // Two decimals through String.format with the default locale, so 12.5 shows as "S/ 12.50",
        // or with a comma separator on devices whose locale uses one.
        Text(
            text = "S/ ${String.format("%.2f", finalPrice)}",
            modifier = Modifier.padding(horizontal = 5.dp, vertical = 8.dp),
            fontWeight = FontWeight.Bold,
            color = if (paraLlevar) Color(0xFF006400) else MaterialTheme.colorScheme.primary,
            style = MaterialTheme.typography.bodyLarge
        )
    }
}
