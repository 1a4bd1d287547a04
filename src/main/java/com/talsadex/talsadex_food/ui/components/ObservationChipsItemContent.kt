/*
 * Renders one lazy grid cell as an ObservationChip for the item at the given index. The chip
 * counts as selected when its description appears in selectedObservations.
 */
package com.talsadex.talsadex_food.ui.components

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.talsadex.talsadex_food.models.api.Observations

private class ObservationChipsItemContent(
    private val items: List<Any?>,
    private val selectedObservations: List<String>,
    private val onObservationClick: (String) -> Unit,
    private val onObservationLongClick: (Observations) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope, index: Int) {
        // The cast throws ClassCastException if the item at this index is not an Observations.
        val observation = items[index] as Observations
        // Both click lambdas are remembered per callback and observation, so recompositions reuse
        // them until either input changes. A click passes only the description, while a long click
        // passes the whole observation.
        ObservationChip(
            text = observation.description,
            isSelected  = selectedObservations.contains(observation.description),
            onClick     = remember(onObservationClick, observation) { { onObservationClick(observation.description) } },
            onLongClick = remember(onObservationLongClick, observation) { { onObservationLongClick(observation) } }
        )
    }
}
