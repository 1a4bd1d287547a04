package com.talsadex.talsadex_food.ui.cash.attentionArea.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * The two action modes of the table grid: "Deshabilitar mesa" (a tap disables a free table) and
 * "Cambiar mesa" (a tap picks an occupied table's order, the next one the free table it moves to).
 */
@Composable
fun ActionModeBar(
    isTableActionMode: Boolean,
    isOrderActionMode: Boolean,
    onTableActionToggle: () -> Unit,
    onOrderActionToggle: () -> Unit
) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 4.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        FilterChip(selected = isTableActionMode, onClick = onTableActionToggle, label = { Text("Deshabilitar mesa") })
        FilterChip(selected = isOrderActionMode, onClick = onOrderActionToggle, label = { Text("Cambiar mesa") })
    }
}

/** Tells what the next tap does while an action mode is on; nothing otherwise. */
@Composable
fun ModeInfoBanner(
    isTableActionMode: Boolean,
    isOrderActionMode: Boolean,
    selectedTableIndex: Int
) {
    val text = when {
        isTableActionMode -> "Toca una mesa LIBRE para deshabilitarla"
        isOrderActionMode && selectedTableIndex == -1 -> "Toca una mesa OCUPADA para elegir su orden"
        isOrderActionMode -> "Orden $selectedTableIndex elegida: toca una mesa LIBRE"
        else -> return
    }
    Text(
        text,
        color = Color.White,
        modifier = Modifier.fillMaxWidth().background(Color(0xFF3F51B5)).padding(8.dp)
    )
}
