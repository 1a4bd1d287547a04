/*
 * Asks the server to move an order to another table and reports the outcome through a callback
 * instead of LiveData. initializeApiService must run before changeOrden. Until then apiService is
 * null, the safe call yields null, and the callback receives false. Only the first fqdn passed is
 * used, because later initialisation calls are ignored once the flag is set.
 */
package com.talsadex.talsadex_food.viewModel

import android.util.Log

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.talsadex.talsadex_food.interfaces.ApiService
import com.talsadex.talsadex_food.interfaces.DynamicRetrofit
import com.talsadex.talsadex_food.models.api.ChangeOrden

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch

class ChangeOrdenViewModel : ViewModel() {

    private var apiService: ApiService? = null
    /**
     * Set to true once the service is built; it prevents rebuilding the service for a different
     * fqdn.
     */
    internal var isApiInitialized = false

    fun initializeApiService(fqdn: String) {
        if (!isApiInitialized) {
            apiService = DynamicRetrofit.getInstance(fqdn).create(ApiService::class.java)
            isApiInitialized = true
        }
    }

    /**
     * onResult is called at most once, on the main dispatcher, and not at all if the scope is
     * cancelled mid-request.
     */
    fun changeOrden(token: String, ordenId: Int, tableId: Int, onResult: (Boolean) -> Unit) {
        Log.d("ChangeOrdenViewModel", "changeOrden llamado con: ordenId: $ordenId, tableId: $tableId")
        viewModelScope.launch {
            val changeOrden = ChangeOrden(ordenId, tableId)
            Log.d("ChangeOrdenViewModel", "Objeto ChangeOrden: $changeOrden")
            val response = try {
                apiService?.changeOrden("Bearer $token", changeOrden)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Log.e("ChangeOrdenViewModel", "Error al llamar a la API", e)
                null
            }
            // Null means either no service was initialised or the call threw; both cases report
            // false.
            if (response == null) {
                Log.e("ChangeOrdenViewModel", "Error: error al llamar a la API, respuesta null")
                onResult(false)
                return@launch
            }
            Log.d("ChangeOrdenViewModel", "Respuesta de la API: ${response.isSuccessful}")
            // An exception thrown by the request is caught above and reported as false.
            onResult(response.isSuccessful)
        }
    }
}
