/*
 * Copies a non-empty API name into the form's name state; a blank API value keeps the current
 * name.
 */
package com.talsadex.talsadex_food.ui.maintenance.persons

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

suspend fun fillNameFromApi(
    apiName: State<String>,
    name: MutableState<String>
) {
    if (readApiName(apiName).isNotEmpty()) {
        writeName(name, readApiName(apiName))
    }
}
