/*
 * Runs customer searches against a host chosen at runtime and exposes the results and the loading
 * flag as StateFlows. initializeApiService must run first: it builds the service only once, so
 * later calls with another fqdn are ignored. Each searchClientes call launches a coroutine and
 * cancels the previous one. A generation counter keeps an older search from clearing the loading
 * flag of a newer one. Every failure ends in an empty list.
 */
package com.talsadex.talsadex_food.viewModel

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.talsadex.talsadex_food.interfaces.ApiService
import com.talsadex.talsadex_food.interfaces.DynamicRetrofit
import com.talsadex.talsadex_food.models.api.Persons
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class SearchCustomerViewModel : ViewModel() {

    private var apiService: ApiService? = null
    /**
     * Set only after create succeeds, so a failed initialization can be retried by calling
     * initializeApiService again.
     */
    internal var isApiInitialized = false

    private val _clientes = MutableStateFlow<List<Persons>>(emptyList())
    val clientes: StateFlow<List<Persons>> = _clientes

    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading

    private var searchJob: Job? = null
    /**
     * Example: search A gets generation 1 and search B gets 2; when the cancelled A reaches
     * finally, 1 != 2, so isLoading stays true until B finishes.
     */
    private var searchGeneration = 0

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

    fun searchClientes(token: String, query: String) {
        // A query such as "ab" returns here without cancelling a running search or changing the
        // current results.
        if (query.length < 3) {
            Log.d("SearchCustomerViewModel", "Consulta demasiado corta: $query")
            return
        }

        Log.d("SearchCustomerViewModel", "Iniciando búsqueda con query: $query")

        searchJob?.cancel()
        val generation = ++searchGeneration
        searchJob = viewModelScope.launch {
            _isLoading.value = true
            try {
                Log.d("SearchCustomerViewModel", "Realizando petición a la API...")
                val service = apiService

                if (service == null) {
                    Log.e("SearchCustomerViewModel", "API Service no está inicializado")
                    _clientes.value = emptyList()
                    return@launch
                }

                // Each call cancels the previous search, so an earlier response cannot
                // overwrite a newer result.
                val response = service.searchCustomers("Bearer $token", query)

                Log.d("SearchCustomerViewModel", "Respuesta recibida - Código: ${response?.code()}")

                if (response != null && response.isSuccessful) {
                    val clientesList = response.body()?.data?.customers ?: emptyList()
                    Log.d("SearchCustomerViewModel", "Búsqueda exitosa. Cantidad de resultados: ${clientesList.size}")
                    _clientes.value = clientesList
                } else {
                    Log.e("SearchCustomerViewModel", "Error en la respuesta: ${response?.errorBody()?.string()}")
                    _clientes.value = emptyList()
                }
            } catch (e: Exception) {
                // Rethrown so that a search cancelled by a newer one skips the empty-list write
                // below and ends as cancelled.
                if (e is CancellationException) throw e
                Log.e("SearchCustomerViewModel", "Error en búsqueda: ${e.message}")
                Log.e("SearchCustomerViewModel", "StackTrace: ${e.stackTraceToString()}")
                _clientes.value = emptyList()
            } finally {
                if (generation == searchGeneration) _isLoading.value = false
                Log.d("SearchCustomerViewModel", "Búsqueda finalizada")
            }
        }
    }

    /**
     * A search already in flight is not cancelled here, so its response can still refill the list.
     */
    fun clearClientes() {
        _clientes.value = emptyList()
    }
}
