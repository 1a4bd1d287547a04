/*
 * Builds the credit-note screen for a navigation destination. It reads the document id from the
 * back-stack entry's arguments and hands it to the screen, along with the shared controller and a
 * DocumentsIdViewModel scoped to the current view-model store owner.
 */
package com.talsadex.talsadex_food

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.talsadex.talsadex_food.ui.invoice.creditNote.CreditNoteScreen
import com.talsadex.talsadex_food.viewModel.documents.DocumentsIdViewModel

internal class CreditNoteRoute(
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        // A missing arguments bundle or id key still opens the screen, with an empty id instead of
        // an exception.
        val id = backStackEntry.arguments?.getString("id") ?: ""
        CreditNoteScreen(
            navController,
            id,
            documentsIdViewModel = viewModel<DocumentsIdViewModel>(
                LocalViewModelStoreOwner.current
                    ?: error("No ViewModelStoreOwner was provided via LocalViewModelStoreOwner")
            )
        )
    }
}
