/*
 * Supplies two fixed composable lambdas for a bottom sheet: a white 42×5 dp rounded bar with 10 dp
 * above and 4 dp below, and a bold "Cancelar" label. Both are vals on an object, so every caller
 * reuses the same lambda instances.
 */
package com.talsadex.talsadex_food.ui.invoice.components.bottomSheets

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

object DocumentsSplitPaymentVoidPreviewContents {
    // Drag handle of the bottom sheet
    internal val dragHandle: @Composable () -> Unit = {
        Box(
            Modifier.padding(
                start = 0x0.dp,
                end = 0x0.dp,
                top = 10.dp,
                bottom = 4.dp
            ).size(
                width = 42.dp,
                height = 5.dp
            ).background(Color.White, RoundedCornerShape(
                12.dp
            ))
        )
    }

    /**
     * The RowScope receiver lets this be passed to any slot typed RowScope.() -> Unit, such as a
     * Material 3 Button's content; it draws only the fixed text.
     */
    internal val cancelLabel: @Composable RowScope.() -> Unit = {
        Text(
            "Cancelar",
            fontWeight = FontWeight.Bold
        )
    }
}
