/*
 * Draws the "Todas" zone button. It is marked selected while no zone is chosen, and clicking it
 * sets selectedZone back to null.
 */
package com.talsadex.talsadex_food.ui.waiter

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.talsadex.talsadex_food.models.api.Zones
import com.talsadex.talsadex_food.ui.components.buttons.ZoneButton

internal class ZoneAllButton(
    private val selectedZone: MutableState<Zones?>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // A null selectedZone is the "all zones" choice, so this button is highlighted exactly
        // when no specific zone is set.
        val isSelected = selectedZone.value == null
        // Remembered without keys, so the same click lambda is kept across recompositions of this
        // item.
        val onClick = remember {
            { selectedZone.value = null }
        }
        ZoneButton(text = "Todas", isSelected = isSelected, onClick = onClick)
    }

}
