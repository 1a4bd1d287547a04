/*
 * Finds the district in the filtered list whose description matches a text from the API and stores
 * it as the selected district, or null.
 */
package com.talsadex.talsadex_food.ui.maintenance.persons

import androidx.compose.runtime.MutableState
import com.talsadex.talsadex_food.models.api.District

internal fun selectDistrictFromText(
    filteredDistricts: List<District>,
    apiDistrict: () -> String,
    selectedDistrict: MutableState<District?>
) {
    if (apiDistrict().isNotEmpty() && filteredDistricts.isNotEmpty()) {
        // Only the first match counts, and both strings are trimmed and passed through
        // normalizeText.
        val selected = filteredDistricts.find { normalizeText(it.description.trim()) == normalizeText(apiDistrict().trim()) }

        selectedDistrict.value = selected

    } else {
        // Reached when the text or the list is empty.
        selectedDistrict.value = null
    }
}
