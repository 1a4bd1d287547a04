/*
 * Draws the given stock text as a small, medium-weight white label with horizontal and vertical
 * padding. Since it is an extension on ColumnScope, it can only be called from inside a Column's
 * content.
 */
package com.talsadex.talsadex_food.ui.waiter.order

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

@Composable
internal fun ColumnScope.ProductListItemTabletStockLabel(stockText: String) {
  Text(
    text = stockText,
    style = MaterialTheme.typography.labelSmall,
    fontWeight = FontWeight.Medium,
    color = Color.White,
    modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp)
  )
}
