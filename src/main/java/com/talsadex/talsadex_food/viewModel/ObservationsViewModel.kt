/*
 * Loads the list of observations from the server at the given fqdn. It publishes the list, a
 * loading flag and an error message as read-only LiveData. Each load first raises the loading flag
 * and clears the old error. It then stores either the list or an error text, and lowers the flag
 * when it ends.
 */
package com.talsadex.talsadex_food.viewModel

import android.util.Log

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.talsadex.talsadex_food.interfaces.ApiService
import com.talsadex.talsadex_food.interfaces.DynamicRetrofit
import com.talsadex.talsadex_food.models.api.Observations

import kotlinx.coroutines.launch

class ObservationsViewModel : ViewModel() {
    /**
     * Mutable backing fields that only this class writes. Observers get them through the read-only
     * LiveData below.
     */
    private val _observations = MutableLiveData<List<Observations>>()
    private val _isLoading = MutableLiveData<Boolean>()
    private val _error = MutableLiveData<String?>()

    val observations: LiveData<List<Observations>> = _observations
    val isLoading: LiveData<Boolean> = _isLoading
    val error: LiveData<String?> = _error

    fun recordObservations(token: String, fqdn: String) {
        Log.d("ObservationsViewModel", "Token recibido")
        Log.d("ObservationsViewModel", "Subdominio recibido: $fqdn")

        // Setting .value must happen on the main thread, so this method is meant to be called from
        // there.
        _isLoading.value = true
        // Clears the message from any earlier load so an old error is not shown beside new data.
        _error.value = null

        val apiService = DynamicRetrofit.getInstance(fqdn).create(ApiService::class.java)

        viewModelScope.launch {
            try {
                val response = apiService.getObservations("Bearer $token")

                if (response.isSuccessful) {
                    // A successful response with no body sets the list to null. On failure the
                    // previous list is kept and only error changes.
                    _observations.value = response.body()
                    Log.d("ObservationsViewModel", "Respuesta exitosa: ${response.body()}")
                } else {
                    _error.value = "Error al cargar observaciones: ${response.code()}"
                    Log.d("ObservationsViewModel", "Error HTTP: ${response.code()} - ${response.errorBody()?.string()}")
                }
            } catch (e: Exception) {
                _error.value = "Error de conexión: ${e.message}"
                Log.e("ObservationsViewModel", "Excepción al llamar API: ${e.message}", e)
            } finally {
                // Runs after success, after an HTTP error and after an exception alike, so the
                // loading flag always comes back down.
                _isLoading.value = false
            }
        }
    }
}
