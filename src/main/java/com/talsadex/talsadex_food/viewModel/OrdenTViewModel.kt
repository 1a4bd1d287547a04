/*
 * Fetches a table's orders from an API host chosen per call and exposes them, a loading flag and
 * an error text as LiveData. recordOrdenesT sets loading and clears the error at once, then
 * requests in viewModelScope. Success replaces the list, while an HTTP failure or exception sets
 * the error and leaves the list as it was; loading is dropped at the end either way. clearOrdentT
 * empties the list and also drops loading.
 */
package com.talsadex.talsadex_food.viewModel

import android.util.Log

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.talsadex.talsadex_food.interfaces.ApiService
import com.talsadex.talsadex_food.interfaces.DynamicRetrofit
import com.talsadex.talsadex_food.models.api.OrdenT
import com.talsadex.talsadex_food.models.api.OrdenTResponse

import kotlinx.coroutines.launch

import retrofit2.Response

class OrdenTViewModel : ViewModel() {
    private val _ordenesT = MutableLiveData<List<OrdenT>>()
    val ordenesT: LiveData<List<OrdenT>> = _ordenesT

    private val _isLoading = MutableLiveData<Boolean>()
    val isLoading: LiveData<Boolean> = _isLoading

    private val _error = MutableLiveData<String?>()
    val error: LiveData<String?> = _error

    fun recordOrdenesT(token: String, fqdn: String, tableId: String) {
        Log.d("OrdenTViewModel", "Token recibido: ***")
        Log.d("OrdenTViewModel", "Subdominio recibido: $fqdn")
        Log.d("OrdenTViewModel", "Table ID recibido: $tableId")

        _isLoading.value = true
        _error.value = null

        // Built on each call from fqdn, so every request goes to the host passed in.
        val apiService = DynamicRetrofit.getInstance(fqdn).create(ApiService::class.java)

        //Aquí se define retorno de la api getOrdenP
        viewModelScope.launch {
            try {
                val response: Response<OrdenTResponse> =
                    apiService.getOrdenP("Bearer $token", tableId)

                if (response.isSuccessful) {
                    // Aquí obtienes directamente el List<OrdenT>
                    _ordenesT.value = response.body()?.ordens ?: emptyList()
                    Log.d("OrdenTViewModel", "Respuesta exitosa: ${response.body()}")
                } else {
                    _error.value = "Error al cargar las órdenes: ${response.code()}"
                    Log.e("OrdenTViewModel", "Error HTTP: ${response.code()}")
                }
            } catch (e: Exception) {
                _error.value = "Error de conexión: ${e.message}"
                Log.e("OrdenTViewModel", "Excepción al llamar API: ${e.message}", e)
            } finally {
                // Runs after success, HTTP error or exception alike, so the loading flag never
                // stays true.
                _isLoading.value = false
            }
        }
    }

    // 🔹 Función para limpiar las órdenes cargadas
    fun clearOrdentT() {
        _ordenesT.value = emptyList()
        // Nothing is loading once the orders are cleared (a free table): the cash screen's overlay goes.
        _isLoading.value = false
    }
}
