/*
 * Draws an order's heading inside a Row from the order captured at construction, using a fixed
 * font size and medium weight.
 */
package com.talsadex.talsadex_food.ui.waiter.order.teamSizeWaiter

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

import com.talsadex.talsadex_food.models.api.OrdenT

/**
 * Order number display slot
 */
class OrderNumberText(
    private val orden: OrdenT
) {
    @Composable
    operator fun invoke(scope: RowScope) {
        // The id is interpolated as is, so an order with id 42 shows "Orden 42" at 14sp.
        Text(
            text = "Orden ${orden.id}",
            fontSize = 14.sp,
            fontWeight = FontWeight.Medium
        )
    }
}
