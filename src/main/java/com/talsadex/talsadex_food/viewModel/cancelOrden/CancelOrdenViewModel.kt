package com.talsadex.talsadex_food.viewModel.cancelOrden

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.talsadex.talsadex_food.interfaces.ApiService
import com.talsadex.talsadex_food.interfaces.DynamicRetrofit
import com.talsadex.talsadex_food.models.api.CancelOrden
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch

/**
 * Sends one cancel request per call and reports the outcome through onResult as a single Boolean.
 */
class CancelOrdenViewModel : ViewModel() {

    private var apiService: ApiService? = null
    internal var isApiInitialized = false

    // Inicializar el ApiService con el fqdn
    fun initializeApiService(fqdn: String) {
        // The first fqdn wins; later calls with another host are ignored, because the flag is
        // never reset.
        if (!isApiInitialized) {
            apiService = DynamicRetrofit.getInstance(fqdn).create(ApiService::class.java)
            isApiInitialized = true
        }
    }

    // Función para cancelar una orden
    fun cancelOrden(
        token: String,
        id: Int,
        pin: String,
        reason: String,
        onResult: (Boolean) -> Unit
    ) {
        Log.d("CancelOrdenViewModel", "cancelOrden llamado con: id: $id, reason: $reason")

        viewModelScope.launch {
            val cancelOrden = CancelOrden(id, pin, reason)
            Log.d("CancelOrdenViewModel", "Objeto CancelOrden: $cancelOrden")

            // If initializeApiService was never called, apiService is null, so this yields null
            // and no request is sent.
            val response = try {
                apiService?.cancelOrden("Bearer $token", cancelOrden)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Log.e("CancelOrdenViewModel", "Error al llamar a la API", e)
                null
            }

            // A null response covers an uninitialized service, a failed call and a missing
            // response, and all report false.
            if (response == null) {
                Log.e("CancelOrdenViewModel", "Error: error al llamar a la API, respuesta null")
                onResult(false) // Error al llamar a la API
                return@launch
            }

            Log.d("CancelOrdenViewModel", "Respuesta de la API: ${response.isSuccessful}")
            onResult(response.isSuccessful) // True si la respuesta fue exitosa
        }
    }
}
