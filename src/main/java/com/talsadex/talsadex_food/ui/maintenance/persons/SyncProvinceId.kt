/*
 * Copies the selected province's id into the id state, or an empty string when nothing is
 * selected.
 */
package com.talsadex.talsadex_food.ui.maintenance.persons

import androidx.compose.runtime.MutableState
import com.talsadex.talsadex_food.models.api.Province

internal fun syncProvinceId(
    selectedProvince: MutableState<Province?>,
    provinceId: MutableState<String>
) {
    provinceId.value = selectedProvince.value?.id ?: ""
}
