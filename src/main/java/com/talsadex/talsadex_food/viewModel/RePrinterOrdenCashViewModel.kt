/*
 * Asks the server to reprint a cash order, given its id and a host that is passed on each call. A
 * new API client is built from fqdn each time. The request runs in viewModelScope, so it is
 * cancelled when the view model is cleared. The outcome is only written to the log, and the caller
 * gets no result back.
 */
package com.talsadex.talsadex_food.viewModel

import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.talsadex.talsadex_food.interfaces.ApiService
import com.talsadex.talsadex_food.interfaces.DynamicRetrofit
import com.talsadex.talsadex_food.models.api.RePrinterOrdenCash
import kotlinx.coroutines.launch

class RePrinterOrdenCashViewModel : ViewModel() {

    private val _rePrinter = MutableLiveData<RePrinterOrdenCash>()
    val rePrinter: MutableLiveData<RePrinterOrdenCash> = _rePrinter

    fun recordsRePrinterOrdenCash(token: String, fqdn: String, orderId: String, rePrinter: Boolean) {
        // This runs outside the coroutine's try, so an exception while building the client reaches
        // the caller directly.
        val api = DynamicRetrofit.getInstance(fqdn).create(ApiService::class.java)
        viewModelScope.launch {
            try {
                val response = api.getRePrinterOrdenCash("Bearer $token", orderId, rePrinter)
                if (response.isSuccessful) {
                    val jsonResponse = response.body()
                    // A null body and a body whose success flag is false both take the failure
                    // branch.
                    if (jsonResponse != null && jsonResponse.success) {
                        Log.d("RePrinterOrdenCashVM", "Re-printer data fetched successfully")
                    } else {
                        Log.d("RePrinterOrdenCashVM", "Failed to fetch re-printer data: ${jsonResponse?.data}")
                    }
                } else {
                    Log.e("RePrinterOrdenCashVM", "HTTP Error: ${response.errorBody()?.string() ?: "No details"}")
                }
            } catch (e: Exception) {
                Log.e("RePrinterOrdenCashVM", "Exception: ${e.stackTraceToString()}")
            }
        }
    }
}
