/*
 * Asks the server chosen by fqdn whether a recipe's stock is available and reports the answer
 * through a callback as a boolean and a message, while isLoading tracks the request. recetaStock
 * sets isLoading to true, runs the call in viewModelScope, maps each outcome to a result, and the
 * finally block resets isLoading.
 */
package com.talsadex.talsadex_food.viewModel

import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.talsadex.talsadex_food.interfaces.ApiService
import com.talsadex.talsadex_food.interfaces.DynamicRetrofit
import kotlinx.coroutines.launch

class RecetaStockViewModel : ViewModel() {
    val tag = "RecetaStockViewModel"

    private val _isLoading = MutableLiveData<Boolean>(false)
    val isLoading: LiveData<Boolean> = _isLoading

    fun recetaStock(token:String,
        fqdn: String,
        id: String,
        onResult: (Boolean, String) -> Unit
    ) {
        // Uses setValue, so recetaStock must be called on the main thread; the finally block uses
        // postValue instead.
        _isLoading.value = true

        viewModelScope.launch {
            try {
                val retrofit = DynamicRetrofit.getInstance(fqdn)
                val apiService = retrofit.create(ApiService::class.java)

                val response = apiService.getRecetaStock(
                    token = "Bearer $token",
                    id
                )

                Log.d(tag, "HTTP Response: ${response.code()}")

                if (response.isSuccessful) {
                    val body = response.body()
                    // A 2xx reply with a null body, or with success not true, goes to the else
                    // branch and gives the server's message or a generic one.
                    if (body?.success == true) {
                        Log.d(tag, "Receta stock disponible")
                        onResult(true, "Receta stock disponible")
                    } else {
                        Log.e(tag, "Failed to get receta stock: ${body?.message}")
                        onResult(false, body?.message ?: "Error desconocido")
                    }
                } else {
                    val errorBody = response.errorBody()?.string() ?: "No details"
                    Log.e(tag, "HTTP Error: $errorBody")
                    onResult(false, "Error HTTP: $errorBody")
                }
            } catch (e: Exception) {
                // Network and parsing failures end here, so the caller still gets a false result
                // carrying the exception message.
                Log.e(tag, "Exception: ${e.stackTraceToString()}")
                onResult(false, "Exception: ${e.message}")
            } finally {
                _isLoading.postValue(false)
            }
        }
    }
}
