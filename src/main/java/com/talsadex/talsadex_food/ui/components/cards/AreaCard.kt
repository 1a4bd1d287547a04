/*
 * Settings card for one area: a title, a caption with the area number, and a row of chips, one per
 * paper width, with the current width selected. The card keeps no state of its own. A chip click
 * reports the chosen width through onSetWidth, and the selection moves only once the caller passes
 * the new currentWidth back in.
 */
package com.talsadex.talsadex_food.ui.components.cards

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.talsadex.talsadex_food.viewModel.PaperWidth

/** One area of the ticket configuration: its name and the paper width its tickets print on. */
@Composable
fun AreaCard(
    areaId: Int,
    areaName: String,
    currentWidth: PaperWidth,
    onSetWidth: (PaperWidth) -> Unit
) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = Color.White),
        elevation = CardDefaults.cardElevation(defaultElevation = 2.dp)
    ) {
        Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(
                text = areaName,
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.SemiBold,
                color = Color(0xFF073F68)
            )
            // areaId appears only in this caption.
            Text(text = "Área $areaId · Ancho de papel", style = MaterialTheme.typography.bodySmall)
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                // Iterates every PaperWidth constant in declaration order, so a new constant gets
                // a chip without changes here. Clicking the chip that is already selected still
                // calls onSetWidth.
                PaperWidth.values().forEach { width ->
                    FilterChip(
                        selected = width == currentWidth,
                        onClick = { onSetWidth(width) },
                        label = { Text(width.displayName) }
                    )
                }
            }
        }
    }
}
