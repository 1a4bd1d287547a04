package com.talsadex.talsadex_food.ui.cash.attentionArea.tabs

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.talsadex.talsadex_food.models.api.Zones
import com.talsadex.talsadex_food.ui.components.buttons.ZoneButton

/**
 * "All zones" entry of the zone list; selected while no zone is chosen.
 */
@Composable
fun LazyItemScope.ZoneAllButtonContent(selectedZone: MutableState<Zones?>) {
    // "Todas" is selected exactly when selectedZone is null; tapping it clears the zone filter.
    // The remember has no keys because the MutableState holder itself does not change.
    ZoneButton(
        text = "Todas",
        isSelected = selectedZone.value == null,
        onClick = remember { { selectedZone.value = null } }
    )
}
