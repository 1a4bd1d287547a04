/*
 * Requests a pre-account for an order from a server picked by fqdn and only logs the outcome: the
 * body on success, the error body or "No details" on an HTTP error, and the stack trace on an
 * exception. Nothing is returned or exposed to observers.
 */
package com.talsadex.talsadex_food.viewModel

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.talsadex.talsadex_food.interfaces.ApiService
import com.talsadex.talsadex_food.interfaces.DynamicRetrofit
import kotlinx.coroutines.launch

class PreCuentaCashViewModel: ViewModel(){
    fun recordsPreCuentaCash(token:String, fqdn:String, orderId: String, preCuenta: Boolean){
        val apiService = DynamicRetrofit.getInstance(fqdn).create(ApiService::class.java)
        viewModelScope.launch {
            try {
                val response = apiService.getPreCuentaCash("Bearer $token", orderId, preCuenta)
                if(response.isSuccessful) Log.d("PreCuentaCashVM", "Response: ${response.body()}")
                else  Log.d("PreCuentaCashVM", "HTTP Error: ${response.errorBody()?.string() ?: "No details"}")
            } catch (e: Exception) {
                Log.d("PreCuentaCashVM", "Exception: ${e.stackTraceToString()}")
            }
        }
    }
}
