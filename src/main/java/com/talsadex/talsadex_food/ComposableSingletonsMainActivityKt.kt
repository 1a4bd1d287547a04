/*
 * Keeps composable lambdas as single shared values: lambda_1 shows UpdateScreen with its
 * AppUpdateViewModel, lambda_3 wraps lambda_2's MainContent call in a full-screen background
 * Surface, and invoke builds a navigation controller for MainScreen.
 */
package com.talsadex.talsadex_food

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.compose.rememberNavController
import com.talsadex.talsadex_food.ui.update.UpdateScreen
import com.talsadex.talsadex_food.ui.verifier.MainScreen
import com.talsadex.talsadex_food.viewModel.AppUpdateViewModel

internal object ComposableSingletonsMainActivityKt {
    val lambda_1: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = { it: NavBackStackEntry ->
        val model: AppUpdateViewModel = viewModel()
        UpdateScreen(model)
    }
    val lambda_2: @Composable () -> Unit = { ->
        MainContent(openUpdateScreen = false)
    }
    /**
     * lambda_2 is declared above, so it is already initialized when this Surface reads it as its
     * content.
     */
    val lambda_3: @Composable () -> Unit = { ->
        Surface(
            modifier = Modifier.fillMaxSize(),
            color = MaterialTheme.colorScheme.background,
            content = lambda_2
        )
    }

    @Composable
    operator fun invoke() {
        // Remembered so that recomposition reuses the same controller and its back stack.
        val navController = rememberNavController()
        MainScreen(navController = navController)
    }
}
