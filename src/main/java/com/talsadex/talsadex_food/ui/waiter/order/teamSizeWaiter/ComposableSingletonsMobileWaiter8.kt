/*
 * Supplies the same white 20 dp comanda icon as lambda_6, labelled "Reimprimir orden en
 * cocina/barra" instead, which lambda_7 of ComposableSingletonsMobileWaiter wraps.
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
 * The icon looks identical to the one in ComposableSingletonsMobileWaiter7, and only
 * contentDescription tells the two apart for accessibility services.
 */
internal val ComposableSingletonsMobileWaiter8: @Composable RowScope.() -> Unit = {
    Icon(
        imageVector = ImageVector.vectorResource(id = R.drawable.comanda),
        contentDescription = "Reimprimir orden en cocina/barra",
        modifier = Modifier
            .size(20.dp),
        tint = Color.White
    )
}
