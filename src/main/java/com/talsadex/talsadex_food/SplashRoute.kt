/*
 * Connects the splash destination to SplashScreen. It carries the open-update flag fixed when the
 * route object is built, and supplies an AppUpdateViewModel from the current store owner, so the
 * splash effects can decide where navigation goes next.
 */
package com.talsadex.talsadex_food

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.talsadex.talsadex_food.viewModel.AppUpdateViewModel

internal class SplashRoute(
    private val navController: NavHostController,
    private val openUpdateScreen: Boolean
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        it: NavBackStackEntry
    ) {
        val viewModel : AppUpdateViewModel = viewModel(
            LocalViewModelStoreOwner.current
                ?: error("No ViewModelStoreOwner was provided via LocalViewModelStoreOwner")
        )
        SplashScreen(navController, viewModel,openUpdateScreen)
    }
}
