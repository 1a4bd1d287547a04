/*
 * Holds one shared instance of each composable lambda used by the tablet portrait team-size
 * content, so callers reuse the same object instead of building a new lambda on each composition.
 * Each field wraps a block with composableLambdaInstance under a fixed integer key. It then casts
 * the result to the raw function shape Compose invokes: a LazyItemScope, the Composer and an Int
 * of change flags, or only the Composer and flags for the Function2 fields. The fields are
 * initialized once, when the object is first accessed.
 */
package com.talsadex.talsadex_food.ui.cash.teamSize

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import com.talsadex.talsadex_food.ui.components.AppendLoadingState
import com.talsadex.talsadex_food.ui.components.EmptyState

/**
 * The suppression covers the casts below, which cannot be checked at runtime because generic type
 * arguments are erased.
 */
@Suppress("UNCHECKED_CAST")
object TabletPortraitContents {
    /**
     * Function3 fields take a LazyItemScope first, matching lazy list item content, and their
     * blocks are defined outside this object.
     */
    internal val lambda_1: Function3<LazyItemScope, Composer, Int, Unit> = composableLambdaInstance(
        key = -1401108923,
        tracked = false,
        block = TabletPortraitLambda1
    ) as Function3<LazyItemScope, Composer, Int, Unit>
    internal val lambda_2: Function3<LazyItemScope, Composer, Int, Unit> = composableLambdaInstance(
        key = 2135836284,
        tracked = false,
        block = TabletPortraitLambda2
    ) as Function3<LazyItemScope, Composer, Int, Unit>
    internal val lambda_3: Function3<LazyItemScope, Composer, Int, Unit> = composableLambdaInstance(
        key = -2047540482,
        tracked = false,
        block = TabletPortraitLambda3
    ) as Function3<LazyItemScope, Composer, Int, Unit>
    /**
     * Function2 fields take no scope parameter, so they fit plain composable content slots rather
     * than lazy items.
     */
    internal val lambda_4: Function2<Composer, Int, Unit> = composableLambdaInstance(
        key = -671263844,
        tracked = false,
        block = TabletPortraitLambda4
    ) as Function2<Composer, Int, Unit>
    internal val lambda_5: Function2<Composer, Int, Unit> = composableLambdaInstance(
        key = 1416312094,
        tracked = false,
        block = TabletPortraitLambda5
    ) as Function2<Composer, Int, Unit>
    internal val lambda_6: Function2<Composer, Int, Unit> = composableLambdaInstance(
        key = -203660841,
        tracked = false,
        block = TabletPortraitLambda6
    ) as Function2<Composer, Int, Unit>
    internal val lambda_7: Function3<LazyItemScope, Composer, Int, Unit> = composableLambdaInstance(
        key = 750867567,
        tracked = false,
        block = TabletPortraitLambda7
    ) as Function3<LazyItemScope, Composer, Int, Unit>
    /**
     * Ignores its item scope and draws EmptyState with no arguments.
     */
    internal val emptyStateItem: Function3<LazyItemScope, Composer, Int, Unit> = composableLambdaInstance(
        key = 1441836840,
        tracked = false,
        block = @Composable { _: LazyItemScope ->
            EmptyState()
        }
    ) as Function3<LazyItemScope, Composer, Int, Unit>
    /**
     * Has the same shape as emptyStateItem but draws AppendLoadingState.
     */
    internal val appendLoadingItem: Function3<LazyItemScope, Composer, Int, Unit> = composableLambdaInstance(
        key = -793207959,
        tracked = false,
        block = @Composable { _: LazyItemScope ->
            AppendLoadingState()
        }
    ) as Function3<LazyItemScope, Composer, Int, Unit>
}
