/*
 * Loads cash records and prepares the close form's API service, but only when a stored token and a
 * saved fqdn are both present and non-empty; otherwise it does nothing.
 */
package com.talsadex.talsadex_food.ui.cash.boxes

import android.content.Context
import com.talsadex.talsadex_food.util.getSavedFqdn
import com.talsadex.talsadex_food.viewModel.CloseCashFormViewModel
import com.talsadex.talsadex_food.viewModel.OnlyCashViewModel

suspend fun saveCloseBox(
    context: Context,
    onlyCashViewModel: OnlyCashViewModel,
    cashId: Int?,
    closeCashFormViewModel: CloseCashFormViewModel
) {
    val prefs = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
    val token = prefs.getString("token", null)
    val fqdn = getSavedFqdn(context)
    if (!token.isNullOrEmpty() && !fqdn.isNullOrEmpty()) {
        // A null cashId is passed on as 0, and records are requested before the form's service is
        // set up.
        onlyCashViewModel.recordsOnlyCash(token, fqdn, cashId ?: 0)
        closeCashFormViewModel.initializeApiService(fqdn)
    }
}
