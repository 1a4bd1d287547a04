/*
 * Supplies a white 20 dp SendToMobile icon labelled "Enviar" as RowScope content for the tablet
 * landscape waiter code.
 */
package com.talsadex.talsadex_food.ui.waiter.order.teamSizeWaiter

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.SendToMobile
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * The size and tint match the mobile waiter icons, so icons in both layouts render at the same
 * size and colour.
 */
internal val ComposableSingletonsTabletLandscapeWaiter1: @Composable RowScope.() -> Unit = {
    Icon(
        imageVector = Icons.Default.SendToMobile,
        contentDescription = "Enviar",
        modifier = Modifier
            .size(20.dp),
        tint = Color.White
    )
}
