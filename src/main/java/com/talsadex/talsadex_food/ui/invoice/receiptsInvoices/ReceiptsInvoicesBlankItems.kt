/*
 * Holds four shared composable lambdas, each built once with composableLambdaInstance and cast to
 * a plain Function3 so it can be passed where item content is expected. Two take a lazy-grid item
 * scope and two take a lazy-list item scope. Every body ignores its scope, composer and Int
 * argument and emits nothing.
 */
package com.talsadex.talsadex_food.ui.invoice.receiptsInvoices

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

import kotlin.jvm.functions.Function3

// Capture-free composable lambdas shared by the grid and list items of InvoicesReceiptsScreen
@Suppress("UNCHECKED_CAST")
internal object ReceiptsInvoicesBlankItems {
    /**
     * Both grid lambdas share the LazyGridItemScope signature, while blankListItemA and
     * blankListItemB repeat the pattern for LazyItemScope. Choose one by the container type, not by
     * its letter.
     */
    internal val blankGridItemA: Function3<LazyGridItemScope, Composer, Int, Unit> =
        composableLambdaInstance(-627957231, false) { _: LazyGridItemScope, _: Composer, _: Int ->
        } as Function3<LazyGridItemScope, Composer, Int, Unit>

    internal val blankGridItemB: Function3<LazyGridItemScope, Composer, Int, Unit> =
        composableLambdaInstance(112026746, false) { _: LazyGridItemScope, _: Composer, _: Int ->
        } as Function3<LazyGridItemScope, Composer, Int, Unit>

    internal val blankListItemA: Function3<LazyItemScope, Composer, Int, Unit> =
        composableLambdaInstance(-347081182, false) { _: LazyItemScope, _: Composer, _: Int ->
        } as Function3<LazyItemScope, Composer, Int, Unit>

    internal val blankListItemB: Function3<LazyItemScope, Composer, Int, Unit> =
        composableLambdaInstance(794955467, false) { _: LazyItemScope, _: Composer, _: Int ->
        } as Function3<LazyItemScope, Composer, Int, Unit>
}
