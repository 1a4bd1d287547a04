/*
 * Holds fixed composable lambdas that take a RowScope receiver. Each one is built once as a
 * singleton value, so callers can pass it as row-scoped content such as a button body.
 */
package com.talsadex.talsadex_food.ui.invoice.creditNote.deviceSizes

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

/**
 * Button labels shared by the credit note landscape and mobile layouts
 */
object ComposableSingletons {
    /**
     * Same two labels as the mobile set, but drawn with FontWeight.Bold.
     */
    object CreditNoteLandscapeKt {
        internal val lambda_1: @Composable (RowScope.() -> Unit) = {
            Text(
                text = "Cancelar",
                fontWeight = FontWeight.Bold
            )
        }

        internal val lambda_2: @Composable (RowScope.() -> Unit) = {
            Text(
                text = "Generar",
                fontWeight = FontWeight.Bold
            )
        }
    }

    object CreditNoteMobileKt {
        /**
         * Plain Text at default weight. lambda_1 and lambda_2 differ only in their text.
         */
        internal val lambda_1: @Composable (RowScope.() -> Unit) = {
            Text(text = "Cancelar")
        }

        internal val lambda_2: @Composable (RowScope.() -> Unit) = {
            Text(text = "Generar")
        }
    }
}
