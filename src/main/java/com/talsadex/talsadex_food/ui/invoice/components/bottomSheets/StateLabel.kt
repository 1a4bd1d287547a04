/*
 * Builds a one-line bold status label in the labelSmall style, padded 9 dp horizontally and 4 dp
 * vertically, with its text color chosen by the caller.
 */
package com.talsadex.talsadex_food.ui.invoice.components.bottomSheets

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * Returns a composable lambda instead of drawing directly, so it can be passed as a slot. The text
 * and color are fixed when the lambda is built, and text that is too long is clipped to one line.
 */
internal fun StateLabel(stateText: String, stateColor: Color): @Composable () -> Unit {
        return {
                Text(
                    stateText,
                    Modifier.padding(horizontal = 9.dp, vertical = 4.dp),
                    stateColor,
                    fontWeight = FontWeight.Bold,
                    maxLines = 1,
                    style = MaterialTheme.typography.labelSmall
                )
        }
    }
