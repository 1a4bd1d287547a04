/*
 * Keeps one reusable instance of each composable lambda used by the mobile waiter screen, so
 * callers pass the same object on every composition instead of creating a new lambda. Each field
 * passes a lambda value declared in this package to composableLambdaInstance, together with a
 * fixed integer key and a false tracked flag. It then casts the result to Function3, whose
 * arguments are the scope receiver, the Composer and an Int of change flags. The fields are plain
 * @JvmField vars, so they are read directly without a getter.
 */
package com.talsadex.talsadex_food.ui.waiter.order.teamSizeWaiter

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

// Composable lambdas shared by the mobile waiter screen, each registered under a fixed key.
@Suppress("UNCHECKED_CAST")
internal object ComposableSingletonsMobileWaiter {
    /**
     * lambda_1 through lambda_8 take a RowScope receiver, and the cast only holds because each
     * wrapped lambda has that same receiver type.
     */
    @JvmField
    var lambda_1: Function3<RowScope, Composer?, Int, Unit> = composableLambdaInstance(
        309929232,
        false,
        ComposableSingletonsMobileWaiter1
    ) as Function3<RowScope, Composer?, Int, Unit>

    @JvmField
    var lambda_2: Function3<RowScope, Composer?, Int, Unit> = composableLambdaInstance(
        1735481669,
        false,
        ComposableSingletonsMobileWaiter3
    ) as Function3<RowScope, Composer?, Int, Unit>

    @JvmField
    var lambda_3: Function3<RowScope, Composer?, Int, Unit> = composableLambdaInstance(
        -1061319926,
        false,
        ComposableSingletonsMobileWaiter4
    ) as Function3<RowScope, Composer?, Int, Unit>

    @JvmField
    var lambda_4: Function3<RowScope, Composer?, Int, Unit> = composableLambdaInstance(
        -1093483999,
        false,
        ComposableSingletonsMobileWaiter5
    ) as Function3<RowScope, Composer?, Int, Unit>

    /**
     * Wraps the white delete-order icon defined in ComposableSingletonsMobileWaiter6.
     */
    @JvmField
    var lambda_5: Function3<RowScope, Composer?, Int, Unit> = composableLambdaInstance(
        1225407539,
        false,
        ComposableSingletonsMobileWaiter6
    ) as Function3<RowScope, Composer?, Int, Unit>

    /**
     * lambda_6 and lambda_7 both show the comanda drawable and differ only in their content
     * description.
     */
    @JvmField
    var lambda_6: Function3<RowScope, Composer?, Int, Unit> = composableLambdaInstance(
        -1498090212,
        false,
        ComposableSingletonsMobileWaiter7
    ) as Function3<RowScope, Composer?, Int, Unit>

    @JvmField
    var lambda_7: Function3<RowScope, Composer?, Int, Unit> = composableLambdaInstance(
        302213038,
        false,
        ComposableSingletonsMobileWaiter8
    ) as Function3<RowScope, Composer?, Int, Unit>

    @JvmField
    var lambda_8: Function3<RowScope, Composer?, Int, Unit> = composableLambdaInstance(
        -960814981,
        false,
        ComposableSingletonsMobileWaiter9
    ) as Function3<RowScope, Composer?, Int, Unit>

    /**
     * lambda_9 and lambda_10 take LazyItemScope instead, so they fit only as lazy list item
     * content.
     */
    @JvmField
    var lambda_9: Function3<LazyItemScope, Composer?, Int, Unit> = composableLambdaInstance(
        -1191744093,
        false,
        ComposableSingletonsMobileWaiter10
    ) as Function3<LazyItemScope, Composer?, Int, Unit>

    @JvmField
    var lambda_10: Function3<LazyItemScope, Composer?, Int, Unit> =
        composableLambdaInstance(-717285364, false, ComposableSingletonsMobileWaiter2) as Function3<LazyItemScope, Composer?, Int, Unit>
}
