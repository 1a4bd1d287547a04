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
object CreditNoteButtonLabels {
    /**
     * Same two labels as the mobile set, but drawn with FontWeight.Bold.
     */
    object Landscape {
        internal val cancelLabel: @Composable (RowScope.() -> Unit) = {
            Text(
                text = "Cancelar",
                fontWeight = FontWeight.Bold
            )
        }

        internal val generateLabel: @Composable (RowScope.() -> Unit) = {
            Text(
                text = "Generar",
                fontWeight = FontWeight.Bold
            )
        }
    }

    object Mobile {
        /**
         * Plain Text at default weight. cancelLabel and generateLabel differ only in their text.
         */
        internal val cancelLabel: @Composable (RowScope.() -> Unit) = {
            Text(text = "Cancelar")
        }

        internal val generateLabel: @Composable (RowScope.() -> Unit) = {
            Text(text = "Generar")
        }
    }
}
