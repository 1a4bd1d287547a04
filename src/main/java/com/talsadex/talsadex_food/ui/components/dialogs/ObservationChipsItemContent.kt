/*
 * Renders the grid cell at a given index by looking up the observation in the list it holds and
 * drawing an ObservationChip for it. Selection state is computed from the selected list on each
 * call.
 */
package com.talsadex.talsadex_food.ui.components.dialogs

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable

import com.talsadex.talsadex_food.models.api.Observations

class ObservationChipsItemContent(
    private val items: List<Observations>,
    private val selectedObservations: List<String>,
    private val onObservationClick: (String) -> Unit,
    private val onObservationLongClick: (Observations) -> Unit,
) : @Composable (LazyGridItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyGridItemScope, index: Int) {
        // The index must lie within items, otherwise the list lookup throws.
        val observation = items[index]
        // Selection is matched by description text, so observations sharing a description show as
        // selected together. A tap reports only the description, while a long press passes the
        // whole observation.
        ObservationChip(
            observation = observation.description,
            isSelected = observation.description in selectedObservations,
            onClick = { onObservationClick(observation.description) },
            onLongClick = { onObservationLongClick(observation) }
        )
    }
}
