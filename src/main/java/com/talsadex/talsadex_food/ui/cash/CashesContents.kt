/*
 * Holds shared composable content for the cash screens: button labels, icons and content blocks
 * kept as lambda values. Several fields only re-expose top-level lambda values under this object's
 * names, so callers reach all of them through one holder.
 */
package com.talsadex.talsadex_food.ui.cash

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/**
 * As a Kotlin object, each field is created once, on first access, so every caller passes the same
 * lambda instance.
 */
object CashesContents {
    /**
     * The AnimatedVisibilityScope receiver means this can only be used as the content of an
     * AnimatedVisibility call.
     */
    internal val lambda_1: @Composable AnimatedVisibilityScope.() -> Unit = cashesLambda1

    /**
     * The RowScope receiver matches slots that lay content out in a row, such as a Button's
     * content.
     */
    internal val understoodLabel: @Composable RowScope.() -> Unit = {
        Text(text = "Entendido", fontWeight = FontWeight.Medium)
    }

    internal val lambda_3: @Composable () -> Unit = cashesLambda3

    internal val lambda_4: @Composable () -> Unit = cashesLambda4

    internal val lambda_5: @Composable () -> Unit = cashesLambda5

    internal val lambda_6: @Composable () -> Unit = cashesLambda6

    internal val lambda_7: @Composable () -> Unit = cashesLambda7

    /**
     * The ColumnScope receiver lets this content be passed to slots that stack it vertically.
     */
    internal val lambda_8: @Composable ColumnScope.() -> Unit = cashesLambda8

    internal val lambda_9: @Composable RowScope.() -> Unit = cashesLambda9

    internal val lambda_10: @Composable RowScope.() -> Unit = cashesLambda10

    internal val lambda_11: @Composable () -> Unit = cashesLambda11

    internal val lambda_12: @Composable () -> Unit = cashesLambda12

    /**
     * Cancel and OK share the 10.sp size; only OK is bold.
     */
    internal val cancelLabel: @Composable RowScope.() -> Unit = {
        Text(text = "Cancel", fontSize = 10.sp)
    }

    internal val okLabel: @Composable RowScope.() -> Unit = {
        Text(text = "OK", fontSize = 10.sp, fontWeight = FontWeight.Bold)
    }

    /**
     * The tint comes from the theme's primary color, so it changes with the active theme. The
     * content description is what accessibility services read out.
     */
    internal val increaseIcon: @Composable () -> Unit = {
        Icon(Icons.Default.Add, contentDescription = "Aumentar", tint = MaterialTheme.colorScheme.primary)
    }

    /**
     * The tint is a fixed red that ignores the theme, unlike the increase icon.
     */
    internal val deleteProductIcon: @Composable () -> Unit = {
        Icon(Icons.Default.Delete, contentDescription = "Eliminar producto", tint = Color.Red)
    }
}
