/*
 * Copies the selected department's id into the id state, or an empty string when no department is
 * selected.
 */
package com.talsadex.talsadex_food.ui.maintenance.persons

import androidx.compose.runtime.MutableState
import com.talsadex.talsadex_food.models.api.Department

internal fun syncDepartmentId(
    selectedDepartment: MutableState<Department?>,
    departamentId: MutableState<String>
) {
    departamentId.value = selectedDepartment.value?.id ?: ""
}
