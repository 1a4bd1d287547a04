/*
 * Copies the selected district's id into the id state, or an empty string when nothing is
 * selected.
 */
package com.talsadex.talsadex_food.ui.maintenance.persons

import androidx.compose.runtime.MutableState
import com.talsadex.talsadex_food.models.api.District

internal fun syncDistrictId(
    selectedDistrict: MutableState<District?>,
    districtId: MutableState<String>
) {
    districtId.value = selectedDistrict.value?.id ?: ""
}
