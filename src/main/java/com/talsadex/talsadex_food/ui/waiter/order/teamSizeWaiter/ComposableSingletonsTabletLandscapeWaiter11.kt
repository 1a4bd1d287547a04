/*
 * Supplies the tablet landscape copy of the white 20 dp comanda icon labelled "Reimprimir orden en
 * caja".
 */
package com.talsadex.talsadex_food.ui.waiter.order.teamSizeWaiter

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.unit.dp
import com.talsadex.talsadex_food.R

/**
 * The body is the same as ComposableSingletonsMobileWaiter7, and both parse R.drawable.comanda
 * during composition, so editing that drawable changes both layouts at once.
 */
internal val ComposableSingletonsTabletLandscapeWaiter11: @Composable RowScope.() -> Unit = {
    Icon(
        imageVector = ImageVector.vectorResource(id = R.drawable.comanda),
        contentDescription = "Reimprimir orden en caja",
        modifier = Modifier
            .size(20.dp),
        tint = Color.White
    )
}
