/*
 * One tab's title paired with its vector icon.
 */
package com.talsadex.talsadex_food.ui.print

import androidx.compose.ui.graphics.vector.ImageVector

data class TabItem(
    val title: String,
    val icon: ImageVector
)
