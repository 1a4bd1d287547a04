/*
 * Shows GenerateCpeScreen for a navigation destination. It passes the id taken from the back-stack
 * entry's arguments, the shared controller, and a SaleNotesRecordIdViewModel obtained from the
 * current view-model store owner.
 */
package com.talsadex.talsadex_food

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.talsadex.talsadex_food.ui.invoice.generateCpe.GenerateCpeScreen
import com.talsadex.talsadex_food.viewModel.saleNotes.SaleNotesRecordIdViewModel

internal class GenerateCpeRoute(
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        // With no arguments bundle or no "id" string, the screen still opens and receives an empty
        // id.
        val id = backStackEntry.arguments?.getString("id") ?: ""
        GenerateCpeScreen(
            navController,
            id = id,
            saleNotesRecordIdViewModel = viewModel<SaleNotesRecordIdViewModel>(
                LocalViewModelStoreOwner.current
                    ?: error("No ViewModelStoreOwner was provided via LocalViewModelStoreOwner")
            )
        )
    }
}
