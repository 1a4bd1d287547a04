/*
 * Maps a navigation destination to the product list screen. The animation scope and back-stack
 * entry go unused, and only the shared navigation controller is passed through.
 */
package com.talsadex.talsadex_food

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.talsadex.talsadex_food.ui.items.product.ListProductScreen

internal class ListProductRoute(
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        it: NavBackStackEntry
    ) {
        ListProductScreen(navController)
    }
}
