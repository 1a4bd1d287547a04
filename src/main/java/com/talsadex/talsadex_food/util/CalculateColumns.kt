/*
 * Chooses lazy grid columns: tablets get adaptive cells of at least 240 dp above 800 dp width,
 * else 200 dp; phones get three fixed columns above 600 dp, else two.
 */
package com.talsadex.talsadex_food.util

import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

fun calculateColumns(screenWidth: Dp, isTablet: Boolean): GridCells {
    return when {
        isTablet && screenWidth > 800.dp -> GridCells.Adaptive(240.dp)
        isTablet -> GridCells.Adaptive(200.dp)
        screenWidth > 600.dp -> GridCells.Fixed(3)
        else -> GridCells.Fixed(2)
    }
}
