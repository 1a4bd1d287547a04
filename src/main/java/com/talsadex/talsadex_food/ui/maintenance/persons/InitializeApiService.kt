/*
 * Reads the saved fqdn for this context and passes it to the person form view model to set up its
 * API service.
 */
package com.talsadex.talsadex_food.ui.maintenance.persons

import android.content.Context
import com.talsadex.talsadex_food.util.getSavedFqdn
import com.talsadex.talsadex_food.viewModel.PersonFormViewModel

internal fun initializeApiService(
    context: Context,
    personFormViewModel: PersonFormViewModel,
) {
    // A missing saved value becomes an empty string instead of null.
    val fqdn = getSavedFqdn(context).orEmpty()
    personFormViewModel.initializeApiService(fqdn)
}
