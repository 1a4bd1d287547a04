/*
 * Renders the shopping-bag icon for an account, declared on RowScope so callers can only place it
 * inside a Row.
 */
package com.talsadex.talsadex_food.ui.cash.splitPayment.components.cards

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ShoppingBag
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

@Composable
fun RowScope.LandscapeSplitAccountIcon(isSelectedAccount: Boolean){
    Icon(
        imageVector = Icons.Default.ShoppingBag,
        contentDescription = "Productos de cuenta",
        tint = if (isSelectedAccount) Color.White else Color.Gray
    )
}
