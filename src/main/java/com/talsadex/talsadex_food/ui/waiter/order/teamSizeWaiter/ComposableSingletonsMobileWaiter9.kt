/*
 * Supplies the white 20 dp Description icon labelled "Imprimir Precuenta", which lambda_8 of
 * ComposableSingletonsMobileWaiter wraps.
 */
package com.talsadex.talsadex_food.ui.waiter.order.teamSizeWaiter

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Description
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * Icons.Default is the Filled icon set, so this resolves to the same icon as
 * Icons.Filled.Description, matching the import.
 */
internal val ComposableSingletonsMobileWaiter9: @Composable RowScope.() -> Unit = {
    Icon(
        imageVector = Icons.Default.Description,
        contentDescription = "Imprimir Precuenta",
        modifier = Modifier
            .size(20.dp),
        tint = Color.White
    )
}
