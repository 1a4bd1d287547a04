/*
 * Caches the row content for a delete button, keyed on the deletion state object. A different
 * MutableState instance produces a fresh lambda, while the same instance reuses the cached one.
 */
package com.talsadex.talsadex_food.ui.components.dialogs

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

// Delete button content: a spinner while deleting, otherwise the label.
@Composable
internal fun rememberDeleteObservationLabel(
    isDeleting: MutableState<Boolean>,
): @Composable RowScope.() -> Unit =
    remember(isDeleting) {
        {
            // The flag is read inside the lambda rather than when it is remembered, so the spinner
            // and label switch as the state changes without rebuilding the lambda.
            if (isDeleting.value) CircularProgressIndicator(
                Modifier.size(16.dp),
                Color.White,
                strokeWidth = 2.dp
            )
            else Text("Eliminar")
        }
    }
