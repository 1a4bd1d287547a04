/*
 * Renders the product-creation screen for a navigation destination. It ignores the animation scope
 * and back-stack entry it receives, and passes the shared controller together with the token read
 * from saved preferences, or an empty string when none is saved.
 */
package com.talsadex.talsadex_food

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import androidx.compose.ui.platform.LocalContext
import com.talsadex.talsadex_food.ui.items.product.CreateProductScreen
import com.talsadex.talsadex_food.util.sharedPreferences.GetAppPreferences

internal class CreateProductRoute(
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        it: NavBackStackEntry
    ) {
        CreateProductScreen(navController, token = GetAppPreferences.getSavedToken(LocalContext.current).orEmpty())
    }
}
