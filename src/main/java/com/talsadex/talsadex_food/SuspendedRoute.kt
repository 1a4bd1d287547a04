/*
 * Maps a navigation destination to SuspendedScreen, passing only the shared navigation controller
 * and ignoring the animation scope and back-stack entry.
 */
package com.talsadex.talsadex_food

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.talsadex.talsadex_food.ui.suspended.SuspendedScreen

internal class SuspendedRoute(
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        it: NavBackStackEntry
    ) {
        SuspendedScreen(navController)
    }
}
