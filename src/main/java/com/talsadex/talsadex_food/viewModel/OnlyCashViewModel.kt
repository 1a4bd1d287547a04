/*
 * Fetches a single cash record by id from the server named by fqdn and publishes it through the
 * onlyCash LiveData; failures and exceptions are only logged, so observers keep the previous value
 * when a request fails.
 */
package com.talsadex.talsadex_food.viewModel

import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.talsadex.talsadex_food.interfaces.ApiService
import com.talsadex.talsadex_food.interfaces.DynamicRetrofit
import com.talsadex.talsadex_food.models.api.OnlyCash
import kotlinx.coroutines.launch

class OnlyCashViewModel : ViewModel() {

    private val _onlyCash = MutableLiveData<OnlyCash?>()
    val onlyCash: MutableLiveData<OnlyCash?> get() = _onlyCash

    fun recordsOnlyCash(token: String, fqdn: String, cashId: Int) {
        viewModelScope.launch {
            try {
                val api = DynamicRetrofit.getInstance(fqdn).create(ApiService::class.java)
                val authHeader = "Bearer $token"
                // A new ApiService proxy is created on every call, so fqdn may differ between
                // calls; the last argument is always sent as 1.
                val response = api.getOnlyCash(authHeader, cashId, 1)

                if (response.isSuccessful) {
                    _onlyCash.value = response.body()
                    Log.d("OnlyCashViewModel", "OnlyCash response: ${response.body()}")
                } else {
                    Log.d("OnlyCashViewModel", "Error response code: ${response.code()}")
                }
            } catch (e: Exception) {
                Log.e("OnlyCashViewModel", "Exception occurred: ${e.message}")
            }
        }
    }
}
