/*
 * Click handler that makes its zone the selected one in the shared zone state, where null means
 * all zones.
 */
package com.talsadex.talsadex_food.ui.cash.attentionArea.tabs

import androidx.compose.runtime.MutableState
import com.talsadex.talsadex_food.models.api.Zones

internal class SelectZoneAction(
    private val zone: Zones,
    private val selectedZone: MutableState<Zones?>
) : () -> Unit {
    override fun invoke() {
        selectedZone.value = zone
    }
}
