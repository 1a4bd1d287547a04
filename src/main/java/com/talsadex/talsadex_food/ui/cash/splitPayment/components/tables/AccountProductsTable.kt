/*
 * Draws a list of LocalOrden items as a bordered three-column table with columns for quantity,
 * description and a delete action. A tinted header row comes first, then one row per item, or a
 * gray message when the list is empty. The composable keeps no state of its own. A tap on delete
 * only reports the item's position through onRemoveProduct, so the row disappears only after the
 * caller passes in a list without that item.
 */
package com.talsadex.talsadex_food.ui.cash.splitPayment.components.tables

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.HorizontalDivider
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
import androidx.compose.ui.unit.sp

import com.talsadex.talsadex_food.models.api.LocalOrden
import com.talsadex.talsadex_food.ui.cash.splitPayment.deviceSizes.formatQuantity

/**
 * Rows follow the order of products, and onRemoveProduct receives a zero-based index into that
 * same list.
 */
@Composable
fun AccountProductsTable(
    products: List<LocalOrden>,
    onRemoveProduct: (Int) -> Unit
) {
    // The background and the border share the same 8dp rounded shape so their outlines match.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(Color.White, RoundedCornerShape(8.dp))
            .border(1.dp, MaterialTheme.colorScheme.primary.copy(alpha = 0.25f), RoundedCornerShape(8.dp))
    ) {
        // The header weights (0.8, 2.5, 0.8) must stay equal to the data-row weights, or the
        // columns drift apart. Out of a total weight of 4.1, the description column gets 2.5,
        // about 61% of the row width.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(MaterialTheme.colorScheme.primary.copy(alpha = 0.15f))
                .padding(horizontal = 10.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text("Cantidad", modifier = Modifier.weight(0.8f), color = MaterialTheme.colorScheme.primary, fontSize = 13.sp, fontWeight = FontWeight.Bold)
            Text("Descripción", modifier = Modifier.weight(2.5f), color = MaterialTheme.colorScheme.primary, fontSize = 13.sp, fontWeight = FontWeight.Bold)
            Text("Acciones", modifier = Modifier.weight(0.8f), color = MaterialTheme.colorScheme.primary, fontSize = 13.sp, fontWeight = FontWeight.Bold)
        }

        // An empty list shows only the header and this message, with no rows and no dividers.
        if (products.isEmpty()) {
            Text(
                text = "No hay productos seleccionados",
                modifier = Modifier.padding(10.dp),
                color = Color.Gray,
                fontSize = 13.sp
            )
        } else {
            products.forEachIndexed { index, orden ->
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 10.dp, vertical = 8.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The quantity text is whatever formatQuantity returns for orden.quantity.
                    Text(
                        text = formatQuantity(orden.quantity),
                        modifier = Modifier.weight(0.8f),
                        color = Color.DarkGray,
                        fontSize = 13.sp
                    )
                    Text(
                        text = orden.product.description,
                        modifier = Modifier.weight(2.5f),
                        color = Color.DarkGray,
                        fontSize = 13.sp,
                        fontWeight = FontWeight.SemiBold
                    )
                    // The button carries the same 0.8 weight as the Acciones header so that it
                    // sits in that column.
                    IconButton(
                        onClick = { onRemoveProduct(index) },
                        modifier = Modifier.weight(0.8f)
                    ) {
                        Icon(
                            imageVector = Icons.Default.Delete,
                            contentDescription = "Quitar producto",
                            tint = Color(0xFFD32F2F)
                        )
                    }
                }
                // Separator between rows, not after the last one
                if (index < products.lastIndex) {
                    // With three products lastIndex is 2, so only indices 0 and 1 draw a divider,
                    // giving two dividers in total.
                    HorizontalDivider(color = Color.LightGray.copy(alpha = 0.6f))
                }
            }
        }
    }
}
