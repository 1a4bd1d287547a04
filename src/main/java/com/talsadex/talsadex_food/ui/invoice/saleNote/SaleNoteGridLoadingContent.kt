/*
 * Keeps the sale note grid's loading placeholder as one shared lambda that draws LoadingDataCard
 * inside a lazy-grid item.
 */
package com.talsadex.talsadex_food.ui.invoice.saleNote

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import com.talsadex.talsadex_food.ui.components.loading.LoadingDataCard

/**
 * Loading placeholder for the grid, wrapped by SaleNotePlaceholderLambdas.gridLoading.
 */
internal object SaleNoteGridLoadingContent {
    /**
     * Built once with the object, so every user gets the same instance.
     */
    val content: @Composable LazyGridItemScope.() -> Unit = {
        LoadingDataCard()
    }
}
