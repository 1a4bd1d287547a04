/*
 * Supplies the tablet landscape copy of the white 20 dp DeleteForever icon labelled "Limpiar
 * orden".
 */
package com.talsadex.talsadex_food.ui.waiter.order.teamSizeWaiter

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DeleteForever
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * The body is identical to ComposableSingletonsMobileWaiter6, so a change to the delete icon has
 * to be made in both places to keep the layouts consistent.
 */
internal val ComposableSingletonsTabletLandscapeWaiter10: @Composable RowScope.() -> Unit = {
    Icon(
        imageVector = Icons.Default.DeleteForever,
        contentDescription = "Limpiar orden",
        modifier = Modifier
            .size(20.dp),
        tint = Color.White
    )
}
