/*
 * Adapts a navigation destination to the quotation form. It discards the animation scope and
 * back-stack entry and passes only the shared navigation controller into the form.
 */
package com.talsadex.talsadex_food

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.talsadex.talsadex_food.ui.cash.paymentQotation.QuotationForm

internal class QuotationFormRoute(
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        it: NavBackStackEntry
    ) {
        QuotationForm(navController)
    }
}
