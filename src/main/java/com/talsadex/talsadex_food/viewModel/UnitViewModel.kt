/*
 * Fetches the list of unit types from the server named by fqdn and publishes the list, a loading
 * flag and an error message as LiveData. RecordUnit sets loading and clears the error on the
 * calling thread, then starts a viewModelScope coroutine. That coroutine sets either unitType or
 * error from the response, and its finally block clears loading.
 */
package com.talsadex.talsadex_food.viewModel

import android.util.Log

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.talsadex.talsadex_food.interfaces.ApiService
import com.talsadex.talsadex_food.interfaces.DynamicRetrofit
import com.talsadex.talsadex_food.models.api.Unit_type

import kotlinx.coroutines.launch

class UnitViewModel : ViewModel() {
    private val _unitType = MutableLiveData<List<Unit_type>>()
    val unitType: LiveData<List<Unit_type>> = _unitType

    private val _isLoading = MutableLiveData<Boolean>()
    val isLoading: LiveData<Boolean> = _isLoading

    private val _error = MutableLiveData<String>()
    val error: LiveData<String> = _error

    fun RecordUnit(token: String, fqdn: String) {
        Log.d("PersonViewModel", "Token recibido")
        Log.d("PersonViewModel", "Subdominio usado: $fqdn")

        _isLoading.value = true
        _error.value = null

        // The service is built for the fqdn passed in, so each call can target a different host.
        val apiService = DynamicRetrofit.getInstance(fqdn).create(ApiService::class.java)

        viewModelScope.launch {
            try {
                val response = apiService.getUnitTypes("Bearer $token")

                if (response.isSuccessful) {
                    // A successful response whose body or data is null publishes an empty list,
                    // not an error.
                    _unitType.value = response.body()?.data ?: emptyList()
                    Log.d("PersonViewModel", "Respuesta exitosa: ${response.body()}")
                } else {
                    _error.value = "Error al cargar Unidad de medida: ${response.code()}"
                    Log.e("PersonViewModel", "Error HTTP: ${response.code()} - ${response.errorBody()?.string()}")
                }
            } catch (e: Exception) {
                // Exceptions are logged and published to error, so observers see loading end with
                // a message.
                _error.value = "Error al cargar Unidad de medida: ${e.message}"
                Log.e("PersonViewModel", "Excepción al llamar API: ${e.message}", e)
            } finally {
                // Runs on success, on an HTTP error and on a caught exception, so the loading flag
                // is cleared in each case.
                _isLoading.value = false
            }
        }

    }
}
