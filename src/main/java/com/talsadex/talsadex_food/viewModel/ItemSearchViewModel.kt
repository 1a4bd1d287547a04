/*
 * Searches items on the server as the user types and exposes the results and a loading flag as
 * StateFlows. initializeApiService must run before searchItems, and until it succeeds every search
 * ends with an empty list. Each search gets a generation number, and only the newest search may
 * write results or clear the loading flag, so a slow older reply cannot overwrite a newer one.
 */
package com.talsadex.talsadex_food.viewModel

import android.util.Log

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.talsadex.talsadex_food.interfaces.ApiService
import com.talsadex.talsadex_food.interfaces.DynamicRetrofit
import com.talsadex.talsadex_food.models.api.ItemCash

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class ItemSearchViewModel : ViewModel() {
    private var apiService: ApiService? = null
    internal var isApiInitialized = false
    private val _items = MutableStateFlow<List<ItemCash>>(emptyList())
    val items: StateFlow<List<ItemCash>> = _items
    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading
    private var searchGeneration = 0

    /**
     * Only the first successful call creates the service, so a later fqdn is ignored. If creation
     * throws, the flag stays false and the next call tries again.
     */
    fun initializeApiService(fqdn: String) {
        if (!isApiInitialized) {
            try {
                apiService = DynamicRetrofit.getInstance(fqdn).create(ApiService::class.java)
                isApiInitialized = true
                Log.d("SearchCustomerViewModel", "API inicializada correctamente")
            } catch (e: Exception) {
                Log.e("SearchCustomerViewModel", "Error al inicializar API: ${e.message}")
            }
        }
    }

    fun searchItems(token: String, query: String) {
        // Queries of fewer than three characters return at once without touching items or
        // isLoading, so the results of the last longer query stay visible. For example, "ab"
        // leaves them as they are, while "abc" searches.
        if (query.length < 3) {
            Log.d("SearchCustomerViewModel", "Consulta demasiado corta: $query")
            return
        }

        Log.d("SearchCustomerViewModel", "Iniciando búsqueda con query: $query")
        // This is incremented before the coroutine starts. If "abc" gets 1 and "abcd" then gets 2,
        // the reply for 1 is dropped even if it arrives last, and its finally block leaves
        // isLoading true for search 2 to clear.
        val generation = ++searchGeneration
        viewModelScope.launch {
            _isLoading.value = true
            try {
                Log.d("SearchCustomerViewModel", "Realizando petición a la API...")
                apiService?.let { api ->
                    val response =
                        api.searchItems(
                            token = "Bearer $token",
                            input = query
                        )
                    Log.d(
                        "SearchCustomerViewModel",
                        "Respuesta recibida - Código: ${response?.code()}"
                    )
                    // A null or unsuccessful response is treated like no results and empties the
                    // list.
                    if (response != null && response.isSuccessful) {
                        val items = response.body()?.data?.items ?: emptyList()
                        Log.d(
                            "SearchCustomerViewModel",
                            "Búsqueda exitosa. Cantidad de resultados: ${items.size}"
                        )
                        if (generation == searchGeneration) _items.value = items
                        Log.d("SearchCustomerViewModel", "Resultados: $items")
                    } else {
                        Log.e(
                            "SearchCustomerViewModel",
                            "Error en la respuesta: ${response?.errorBody()?.string()}"
                        )
                        if (generation == searchGeneration) _items.value = emptyList()
                    }
                } ?: run {
                    Log.e("SearchCustomerViewModel", "API Service no está inicializado")
                    if (generation == searchGeneration) _items.value = emptyList()
                }
            } catch (e: Exception) {
                Log.e("SearchCustomerViewModel", "Error en búsqueda: ${e.message}")
                Log.e("SearchCustomerViewModel", "StackTrace: ${e.stackTraceToString()}")
                if (generation == searchGeneration) _items.value = emptyList()
            } finally {
                if (generation == searchGeneration) _isLoading.value = false
                Log.d("SearchCustomerViewModel", "Búsqueda finalizada")
            }
        }
    }

    fun clearItems() {
        _items.value = emptyList()
    }

}
