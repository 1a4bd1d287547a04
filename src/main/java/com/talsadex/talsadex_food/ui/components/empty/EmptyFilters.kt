/*
 * Shows an empty product search or category filter as grey text above a button that asks the
 * caller to clear the filters.
 */
package com.talsadex.talsadex_food.ui.components.empty

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/** No product matches the search or category; offers to clear the filters. */
@Composable
fun EmptyFilters(searchText: String, onClear: () -> Unit) {
    Column(
        modifier = Modifier.fillMaxWidth().padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // The message quotes the search text when there is one; for example, "pollo" gives Sin
        // resultados para "pollo". An empty search falls back to "Sin productos".
        Text(
            if (searchText.isNotEmpty()) "Sin resultados para \"$searchText\"" else "Sin productos",
            color = Color.Gray
        )
        TextButton(onClick = onClear) { Text("Limpiar filtros") }
    }
}
