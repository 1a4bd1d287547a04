/*
 * Finds the province in the filtered list whose description matches a text from the API and stores
 * it as the selected province, or null.
 */
package com.talsadex.talsadex_food.ui.maintenance.persons

import androidx.compose.runtime.MutableState
import com.talsadex.talsadex_food.models.api.Province

internal fun selectProvinceFromText(
    filteredProvinces: List<Province>,
    apiProvince: () -> String,
    selectedProvince: MutableState<Province?>
) {
    if (apiProvince().isNotEmpty() && filteredProvinces.isNotEmpty()) {
        // Both strings are trimmed and normalized, and if nothing matches the result is null.
        val selected = filteredProvinces.find { normalizeText(it.description.trim()) == normalizeText(apiProvince().trim()) }

        selectedProvince.value = selected
    } else {
        // Clears the selection when the text or the list is empty.
        selectedProvince.value = null
    }
}
