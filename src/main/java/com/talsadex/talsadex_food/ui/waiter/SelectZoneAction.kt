/*
 * Click action that writes its bound zone into the shared selectedZone state, where every reader
 * of that state sees it.
 */
package com.talsadex.talsadex_food.ui.waiter

import androidx.compose.runtime.MutableState
import com.talsadex.talsadex_food.models.api.Zones

internal class SelectZoneAction(
    private val zone: Zones,
    private val selectedZone: MutableState<Zones?>,
) : Function0<Unit> {

    override fun invoke() {
        selectedZone.value = zone
    }
}
