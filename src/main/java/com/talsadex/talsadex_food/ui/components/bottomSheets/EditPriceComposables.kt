/*
 * Small composables for a modal bottom sheet: a rounded drag handle tinted from the theme's
 * primary color, plus cancel and apply labels.
 */
package com.talsadex.talsadex_food.ui.components.bottomSheets

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Draws a 42 by 5 dp pill in primary at quarter opacity, with more padding above than below it.
 */
@Composable
internal fun ModalSheetDragHandle() = Box(
    modifier = Modifier
        .padding(top = 10.dp, bottom = 4.dp)
        .size(width = 42.dp, height = 5.dp)
        .background(
            color = MaterialTheme.colorScheme.primary.copy(alpha = 0.25f),
            shape = RoundedCornerShape(12.dp)
        )
)

/**
 * Declared on RowScope, so this and the apply label can only be called inside a Row.
 */
@Composable
internal fun RowScope.ModalSheetCancelButton() {
    Text("Cancelar")
}

@Composable
internal fun RowScope.ModalSheetApplyButton() {

    Text("Aplicar")
}
