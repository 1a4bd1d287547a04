/*
 * Returns an item lambda for a lazy list that shows the zone at the given position as a
 * ZoneButton. Selection compares ids, so another Zones instance with the same id still counts as
 * selected. A click stores that zone in the shared state.
 */
package com.talsadex.talsadex_food.ui.waiter

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.talsadex.talsadex_food.models.api.Zones
import com.talsadex.talsadex_food.ui.components.buttons.ZoneButton

// Renders one zone button; the button is highlighted when its zone is the selected one.
@Composable
internal fun ZoneItemContent(
    items: List<Zones>,
    selectedZone: MutableState<Zones?>
): @Composable LazyItemScope.(Int) -> Unit {
    // items[index] throws if the index lies outside items.
    return { index ->
        val zone = items[index]
        ZoneButton(
            text = zone.name,
            isSelected = selectedZone.value?.id == zone.id,
            onClick = remember(zone) {
                {
                    selectedZone.value = zone
                }
            }
        )
    }
}
