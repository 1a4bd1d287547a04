/*
 * Renders one table of the floor plan as a clickable, full-width colored card. The background
 * comes from the table's enabled flag and its state id, and the card stacks the table's number,
 * zone, state text and optional waiter in white text.
 */
package com.talsadex.talsadex_food.ui.components.cards

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.talsadex.talsadex_food.models.api.Tables

/**
 * One table of the grid: number, zone, state and the waiter of its order. Green when free (state 1),
 * red when occupied, grey when disabled.
 */
@Composable
fun TableCard(
    table: Tables,
    zoneName: String,
    waiterName: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The order of the branches matters: a disabled table is grey even if its state id is 1, so
    // the enabled check must stay first. For example, an enabled table with state id 1 is green,
    // and an enabled table with state id 2 is red.
    val color = when {
        !table.enabled -> Color(0xFF9E9E9E)
        table.status_table.id == 1 -> Color(0xFF4CAF50)
        else -> Color(0xFFF44336)
    }
    Card(
        modifier = modifier.fillMaxWidth().clickable(onClick = onClick),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = color)
    ) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(12.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text("Mesa ${table.number}", color = Color.White, fontWeight = FontWeight.Bold, fontSize = 16.sp)
            Text(zoneName, color = Color.White, fontSize = 12.sp)
            // A disabled table shows the fixed "Deshabilitada" label instead of its state
            // description, which matches the grey color chosen above.
            Text(if (table.enabled) table.status_table.description else "Deshabilitada", color = Color.White, fontSize = 12.sp)
            // An empty waiter name drops this line entirely, so a card with no waiter is one line
            // shorter than the others.
            if (waiterName.isNotEmpty()) Text(waiterName, color = Color.White, fontSize = 12.sp)
        }
    }
}
