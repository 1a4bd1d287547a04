/*
 * Shows a fixed send icon that takes no parameters.
 */
package com.talsadex.talsadex_food.ui.cash.splitPayment.components.cards

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Send
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

@Composable
fun SelectedItemCardIcon(){
    // With no tint argument, Icon uses the current content color.
    Icon(
        imageVector = Icons.Default.Send,
        contentDescription = "Seleccionar producto",
    )
}
