package com.talsadex.talsadex_food.ui.invoice.saleNote

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

/**
 * Holds single instances of the composable lambdas used by the sale note lists.
 */
@Suppress("UNCHECKED_CAST")
object SaleNotePlaceholderLambdas {

    /**
     * Lambda within the grid lazy list scope.
     */
    internal val gridLoading: LazyGridItemScope.(Composer, Int) -> Unit =
        composableLambdaInstance(-1594845477, false, SaleNoteGridLoadingContent.content)
                as LazyGridItemScope.(Composer, Int) -> Unit

    /**
     * Lambda for EmptyListMessage within the grid lazy list scope.
     */
    internal val gridEmpty: LazyGridItemScope.(Composer, Int) -> Unit =
        composableLambdaInstance(444638852, false, SaleNoteGridEmptyContent.content)
                as LazyGridItemScope.(Composer, Int) -> Unit

    /**
     * Lambda for LoadingDataCard within the standard lazy list scope.
     */
    internal val listLoading: LazyItemScope.(Composer, Int) -> Unit =
        composableLambdaInstance(-1672914388, false, SaleNoteListLoadingContent.content)
                as LazyItemScope.(Composer, Int) -> Unit

    /**
     * Lambda for EmptyListMessage within the standard lazy list scope.
     */
    internal val listEmpty: LazyItemScope.(Composer, Int) -> Unit =
        composableLambdaInstance(-1939435499, false, SaleNoteListEmptyContent.content)
                as LazyItemScope.(Composer, Int) -> Unit
}
