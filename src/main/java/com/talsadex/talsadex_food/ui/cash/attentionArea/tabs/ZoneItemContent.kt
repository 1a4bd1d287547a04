/*
 * Draws one zone button in a lazy list. The button is labeled with the zone's name and is marked
 * selected when its id matches the selected zone's id.
 */
package com.talsadex.talsadex_food.ui.cash.attentionArea.tabs

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import com.talsadex.talsadex_food.models.api.Zones
import com.talsadex.talsadex_food.ui.components.buttons.ZoneButton

internal class ZoneItemContent(
    private val items: List<Zones>,
    private val selectedZone: MutableState<Zones?>
) {
    @Composable
    fun invoke(scope: LazyItemScope, index: Int) {
        val zone = items[index]
        val zoneId = zone.name
        ZoneButton(
            text = zoneId,
            isSelected = selectedZone.value?.id == zone.id,
            onClick = remember(zone) { tablesContentZoneClick(zone, selectedZone) }
        )
    }
}
