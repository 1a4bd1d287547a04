package com.talsadex.talsadex_food.ui.invoice.saleNote

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

/**
 * Holds single instances of the composable lambdas used by the sale note lists.
 */
@Suppress("UNCHECKED_CAST")
object ComposableSingletonsSaleNoteKt {

    /**
     * Lambda within the grid lazy list scope.
     */
    internal val lambda_1: LazyGridItemScope.(Composer, Int) -> Unit =
        composableLambdaInstance(-1594845477, false, ComposableSingletonsSaleNoteKt1.content)
                as LazyGridItemScope.(Composer, Int) -> Unit

    /**
     * Lambda for EmptyListMessage within the grid lazy list scope.
     */
    internal val lambda_2: LazyGridItemScope.(Composer, Int) -> Unit =
        composableLambdaInstance(444638852, false, ComposableSingletonsSaleNoteKt2.content)
                as LazyGridItemScope.(Composer, Int) -> Unit

    /**
     * Lambda for LoadingDataCard within the standard lazy list scope.
     */
    internal val lambda_3: LazyItemScope.(Composer, Int) -> Unit =
        composableLambdaInstance(-1672914388, false, ComposableSingletonsSaleNoteKt3.content)
                as LazyItemScope.(Composer, Int) -> Unit

    /**
     * Lambda for EmptyListMessage within the standard lazy list scope.
     */
    internal val lambda_4: LazyItemScope.(Composer, Int) -> Unit =
        composableLambdaInstance(-1939435499, false, ComposableSingletonsSaleNoteKt4.content)
                as LazyItemScope.(Composer, Int) -> Unit
}
