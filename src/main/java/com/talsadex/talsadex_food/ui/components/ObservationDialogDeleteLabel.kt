/*
 * Draws the label of a delete button as the text "Eliminar". While isDeleting holds true, it shows
 * a 16 dp white spinner in its place.
 */
package com.talsadex.talsadex_food.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

private class ObservationDialogDeleteLabel(
    private val isDeleting: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(row: RowScope) {
        // Reading isDeleting.value inside the composable subscribes to it, so flipping the state
        // recomposes this label without a new instance.
        if (isDeleting.value) {
            CircularProgressIndicator(
                modifier = Modifier.size(16.dp),
                strokeWidth = 2.dp,
                color = Color.White
            )
        } else {
            Text("Eliminar")
        }
    }
}
