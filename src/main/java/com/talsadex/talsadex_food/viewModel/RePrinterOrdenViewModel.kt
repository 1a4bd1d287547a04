/*
 * Requests a reprint of an order identified by ordenId from the server at fqdn. Each call creates
 * its own API client and then launches the request in viewModelScope. The response is checked
 * first for HTTP success and then for the body's success flag. Each outcome is only logged.
 */
package com.talsadex.talsadex_food.viewModel

import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.talsadex.talsadex_food.interfaces.ApiService
import com.talsadex.talsadex_food.interfaces.DynamicRetrofit
import com.talsadex.talsadex_food.models.api.RePrinterOrden
import kotlinx.coroutines.launch

class RePrinterOrdenViewModel : ViewModel() {

    private val _rePrinter = MutableLiveData<RePrinterOrden>()
    val rePrinter: MutableLiveData<RePrinterOrden> = _rePrinter

    fun recordsRePrinterOrden(token: String, fqdn: String, ordenId: String, rePrinter: Boolean) {
        // Built before launch and outside the try, so failures here are not caught below.
        val api = DynamicRetrofit.getInstance(fqdn).create(ApiService::class.java)
        viewModelScope.launch {
            try {
                val response = api.getRePrinterOrden("Bearer $token", ordenId, rePrinter)
                if (response.isSuccessful) {
                    val jsonResponse = response.body()
                    // HTTP success alone is not enough; the body's success flag must also be true.
                    if (jsonResponse != null && jsonResponse.success) {
                        Log.d("RePrinterOrdenVM", "Re-printer data fetched successfully")
                    } else {
                        Log.d("RePrinterOrdenVM", "Failed to fetch re-printer data: ${jsonResponse?.data}")
                    }
                } else {
                    Log.d("RePrinterOrdenVM", "HTTP Error: ${response.errorBody()?.string() ?: "No details"}")
                }
            } catch (e: Exception) {
                Log.e("RePrinterOrdenVM", "Exception: ${e.stackTraceToString()}")
            }
        }
    }
}
