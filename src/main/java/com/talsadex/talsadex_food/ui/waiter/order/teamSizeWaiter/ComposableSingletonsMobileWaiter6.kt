/*
 * Supplies the white 20 dp DeleteForever icon, read aloud as "Limpiar orden", which lambda_5 of
 * ComposableSingletonsMobileWaiter wraps.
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
 * The RowScope receiver matches the Function3 type of lambda_5, even though the body calls nothing
 * from that scope.
 */
internal val ComposableSingletonsMobileWaiter6: @Composable RowScope.() -> Unit = {
    Icon(
        imageVector = Icons.Default.DeleteForever,
        contentDescription = "Limpiar orden",
        modifier = Modifier
            .size(20.dp),
        tint = Color.White
    )
}
