/*
 * Copies a non-empty API address into the form's address state; an empty API value leaves the
 * current address unchanged.
 */
package com.talsadex.talsadex_food.ui.maintenance.persons

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

suspend fun fillAddressFromApi(
    apiDirection: State<String>,
    address: MutableState<String>
) {
    if (readApiDirection(apiDirection).isNotEmpty()) {
        writeAddress(address, readApiDirection(apiDirection))
    }
}
