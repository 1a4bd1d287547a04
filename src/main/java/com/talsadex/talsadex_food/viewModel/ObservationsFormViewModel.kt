/*
 * Sends a new observation to the server and reports through a callback whether the HTTP call
 * succeeded. initializeApiService must run first, because it creates the service that
 * saveObservations uses. Without it, every save reports false. Cancellation of the coroutine is
 * passed on, while other failures become a false result.
 */
package com.talsadex.talsadex_food.viewModel

import android.util.Log

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.talsadex.talsadex_food.interfaces.ApiService
import com.talsadex.talsadex_food.interfaces.DynamicRetrofit
import com.talsadex.talsadex_food.models.api.SendObservation

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch

class ObservationsFormViewModel : ViewModel() {

    private var apiService: ApiService? = null
    /**
     * Set once the service exists. It is never reset, so the service is fixed for the lifetime of
     * this ViewModel.
     */
    internal var isApiInitialized = false

    /**
     * Only the first call has any effect. Later calls, even with a different fqdn, keep the first
     * service.
     */
    fun initializeApiService(fqdn: String) {
        if (!isApiInitialized) {
            apiService = DynamicRetrofit.getInstance(fqdn).create(ApiService::class.java)
            isApiInitialized = true
        }
    }

    fun saveObservations(
        token: String,
        active: Int,
        description: String,
        itemId: Int?,
        onResult: (Boolean) -> Unit
    ) {
        Log.d("ObservationsFormViewModel", "Observations llamado con: description: $description")
        viewModelScope.launch {
            val customOrderT: SendObservation = SendObservation(active = active, description = description, item_id = itemId)
            Log.d("ObservationsFormViewModel", "Objeto Observation: $customOrderT")
            // Sin servicio inicializado no hay respuesta
            val response = try {
                // If the service was never initialized, the safe call gives null, and the null
                // check below reports false.
                apiService?.saveObservation("Bearer $token", customOrderT)
            } catch (e: Exception) {
                // Cancellation is rethrown so that a cancelled viewModelScope stops the coroutine
                // instead of reporting a failed save.
                if (e is CancellationException) throw e
                Log.e("ObservationsFormViewModel", "Error: error al llamar a la API", e)
                onResult(false)
                return@launch
            }
            if (response == null) {
                Log.e("ObservationsFormViewModel", "Error: error al llamar a la API, respuesta null")
                onResult(false)
                return@launch
            }
            Log.d("ObservationsFormViewModel", "Respuesta de la API: ${response.isSuccessful}")
            // Only the HTTP status decides the result. The response body is not inspected.
            onResult(response.isSuccessful)
        }
    }
}
