/*
 * Finds the department whose description matches a text from the API and stores it as the selected
 * department, or null when nothing matches.
 */
package com.talsadex.talsadex_food.ui.maintenance.persons

import androidx.compose.runtime.MutableState
import com.talsadex.talsadex_food.models.api.Department

internal fun selectDepartmentFromText(
    departments: List<Department>,
    apiDepartment: () -> String,
    selectedDepartment: MutableState<Department?>
) {
    // An empty text or an empty list clears the selection.
    if (apiDepartment().isNotEmpty() && departments.isNotEmpty()) {
        // Both sides are trimmed, then passed through normalizeText before the comparison.
        val selected = departments.find { normalizeText(it.description.trim()) == normalizeText(apiDepartment().trim()) }

        selectedDepartment.value = selected
    } else {
        selectedDepartment.value = null
    }
}
