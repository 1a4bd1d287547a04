/*
 * Moves the floating menu button vertically by dragging. The clamped position is written into
 * offsetYPx, and isDragging is set for the whole gesture so callers can react while it lasts.
 */
package com.talsadex.talsadex_food.ui.components

import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp

internal suspend fun PointerInputScope.detectLeftMenuDrag(
    isDragging: MutableState<Boolean>,
    parentHeightPx: Float,
    buttonSizePx: Float,
    density: Density,
    offsetYPx: MutableFloatState
) {
    // The offset is measured from the parent's vertical centre, and the bounds are recomputed on
    // every drag event. For example, with a 1000px parent, a 100px button and 24dp equal to 60px,
    // the range is -390 to 390. Both end and cancel clear isDragging.
    detectDragGestures(
        onDragStart = { isDragging.value = true },
        onDragEnd = { isDragging.value = false },
        onDragCancel = { isDragging.value = false },
        onDrag = { change, dragAmount ->
            change.consume()
            // Keep the button inside the parent, 24dp away from its top and bottom edges
            val minYPx = -parentHeightPx / 2f + buttonSizePx / 2f + density.run { 24.dp.toPx() }
            val maxYPx = parentHeightPx / 2f - buttonSizePx / 2f - density.run { 24.dp.toPx() }
            offsetYPx.floatValue =
                (offsetYPx.floatValue + dragAmount.y).coerceIn(minYPx, maxYPx)
        }
    )
}
