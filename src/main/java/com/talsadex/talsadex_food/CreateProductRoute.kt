package com.talsadex.talsadex_food

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.talsadex.talsadex_food.ui.items.product.CreateProductScreen

internal class CreateProductRoute(
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        it: NavBackStackEntry
    ) {
        // An empty barcode is passed, so this route always opens the form without a scanned code.
        CreateProductScreen(navController, barcode = "")
    }
}
