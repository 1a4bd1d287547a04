/*
 * Draws a row with a weighted text column on the left and a delete button on the right. The view
 * keeps no state; the deletion is left to the onDelete callback.
 */
package com.talsadex.talsadex_food.ui.cash

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.talsadex.talsadex_food.models.api.OrdenItem

/**
 * One item of an order already sent: name, quantity × price and its observation. The delete
 * button asks for the item's deletion with dato "2" (a single item, not the whole order).
 */
@Composable
fun OrdenItemView(item: OrdenItem, onDelete: (Int, String) -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Weight 1f gives the text all the width the button leaves free, so long names wrap
        // instead of pushing the button off the row.
        Column(modifier = Modifier.weight(1f)) {
            // name_product_pdf is shown when it is non-null; otherwise the food's description is
            // shown.
            Text(
                text = item.name_product_pdf ?: item.food.description,
                color = Color(0xFF003366),
                fontWeight = FontWeight.Bold
            )
            // Quantity and price are printed as their values convert to text, with no rounding or
            // fixed decimals.
            Text(text = "${item.quantity} x S/ ${item.price}", color = Color.DarkGray, style = MaterialTheme.typography.bodySmall)
            // The observation line appears only when observations is neither null nor empty.
            if (!item.observations.isNullOrEmpty()) {
                Text(text = "Obs: ${item.observations}", color = Color.Gray, style = MaterialTheme.typography.bodySmall)
            }
        }
        // The callback gets the item's id together with the literal "2".
        IconButton(onClick = { onDelete(item.id, "2") }) {
            Icon(Icons.Default.Delete, contentDescription = "Eliminar", tint = Color.Red)
        }
    }
}
