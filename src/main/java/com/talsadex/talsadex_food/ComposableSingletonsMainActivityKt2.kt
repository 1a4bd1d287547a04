package com.talsadex.talsadex_food

import androidx.compose.runtime.Composable
import androidx.navigation.compose.rememberNavController

import com.talsadex.talsadex_food.ui.verifier.MainScreen

internal object ComposableSingletonsMainActivityKt {
    @Composable
    operator fun invoke() {
        // rememberNavController keeps the same controller across recompositions, so navigation
        // state survives redraws.
        val navController = rememberNavController()
        MainScreen(navController = navController)
    }
}
